/*
 * View ids of the kill switch screen (container, background, title, message and both buttons),
 * taken from the app's R, not res.R, at class initialization.
 */
package viewids;

import com.jalvalor.android.R;

/**
 * Holds view resource ids the code reads, each taken from the generated R.
 */
public final class ViewIds {
    public static int killSwitchActionButton = R.id.killSwitchActionButton;
    public static int killSwitchBackground = R.id.killSwitchBackground;
    public static int killSwitchContainer = R.id.killSwitchContainer;
    public static int killSwitchMessage = R.id.killSwitchMessage;
    public static int killSwitchSecondaryButton = R.id.killSwitchSecondaryButton;
    public static int killSwitchTitle = R.id.killSwitchTitle;
}
