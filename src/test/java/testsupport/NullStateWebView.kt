package testsupport

import android.os.Bundle
import android.webkit.WebBackForwardList
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Robolectric's WebView shadow fails on restoreState(null), which a web fragment created without saved state calls
 * (the platform's WebView returns null then). Tests that show a web fragment add this shadow.
 */
@Implements(WebView::class)
class NullStateWebView : ShadowWebView() {
    @Implementation
    override fun restoreState(inState: Bundle?): WebBackForwardList? = if (inState == null) null else super.restoreState(inState)
}
