/*
 * Builds a web fragment whose arguments point at the box uri from AirfiUrls; setting them before
 * the fragment is attached keeps them across recreation.
 */
package inflight;

import com.jalvalor.android.webview.WebFragment;

import api.AirfiUrls;

/**
 * The AirFi box's portal (in-flight entertainment and Wi-Fi) in the app's web view.
 */
public class AirfiFragment extends WebFragment {

    public static AirfiFragment newInstance() {
        AirfiFragment fragment = new AirfiFragment();
        fragment.setArguments(WebFragment.createArguments(AirfiUrls.getBoxUri(), null, false));
        return fragment;
    }
}
