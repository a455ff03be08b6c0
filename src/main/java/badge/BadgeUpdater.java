/*
 * Sends the badge-count broadcast naming the app's launcher activity and the count, for launchers
 * that listen for it to draw on the icon.
 */
package badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/** Sets the launcher icon's badge count through the launchers' badge broadcast. */
public final class BadgeUpdater {
    private BadgeUpdater() {
    }

    public static void update(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        // No launch intent, or one without a component, leaves no activity to badge, so it throws
        // instead of broadcasting.
        if (component == null) {
            throw new IllegalStateException("No launcher activity for the badge");
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
