/*
 * Extends Robolectric's WebView shadow so that restoreState accepts a null bundle and getProgress
 * reports a page as loaded once any load call has been made.
 */
package testsupport;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView shadow, with restoreState(null) doing nothing as the device's WebView does (the shadow
 * reads the null bundle and fails; WebFragment restores a fresh screen's state with null), and a page given to the view
 * reported loaded (progress 100, as the device reports it when the page has finished; Robolectric's reported 0).
 * Every test has it (robolectric.properties).
 */
@Implements(WebView.class)
public class DeviceWebViewShadow extends ShadowWebView {
    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        // A non-null bundle still goes to the shadow's own restoreState; null returns null without
        // reaching it.
        return inState == null ? null : super.restoreState(inState);
    }

    /** A page the test reports finished is fully loaded, as the device's WebView reports it (Robolectric's says 0). */
    @Implementation
    protected int getProgress() {
        // A recorded loadUrl, loadData or loadDataWithBaseURL call counts as a finished page, so
        // progress is 0 only before the first load.
        return getLastLoadedUrl() == null && getLastLoadData() == null && getLastLoadDataWithBaseURL() == null ? 0 : 100;
    }
}
