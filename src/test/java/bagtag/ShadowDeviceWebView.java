package bagtag;

/*
 * Robolectric's WebView shadow as the device's WebView behaves in one more case: restoreState(null), which
 * WebFragment.onActivityCreated calls on a fresh start, restores nothing and returns null (Chromium's AwContents
 * checks for a null state; Robolectric's shadow throws a NullPointerException).
 */

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowDeviceWebView extends ShadowWebView {
    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        return inState == null ? null : super.restoreState(inState);
    }
}
