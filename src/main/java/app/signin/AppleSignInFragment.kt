/*
 * Runs an Apple sign-in page inside a WebView. It loads a URL built from a string resource, and
 * once that page finishes it clicks the element with id appleid-signin. The WebView stays hidden
 * until the page reached after the click finishes, or until no such element is found. Page starts
 * and main-frame requests show LoadingDialog, and page finishes in the later states hide it. The
 * SignInState field decides which step each WebViewClient callback takes, and while attached the
 * fragment lets a BackPressActivity host step back through WebView history.
 */
package app.signin

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import app.api.AegeanUrls
import app.res.BuildConfig
import com.jalvalor.android.core.ui.BaseActivity as BackPressActivity
import app.base.BaseActivity
import com.jalvalor.android.webview.WebViewJSInterface
import loading.LoadingDialog
import app.res.ColorResourceIds
import app.res.DimenResourceIds
import app.res.StringIds

class AppleSignInFragment : Fragment(), BackPressActivity.BackPressHandler {

    // Progress of the flow: the Aegean page is loaded first, then it forwards to the Apple page
    private enum class SignInState {
        /**
         * Only forward moves occur: AEGEAN_START goes to AEGEAN_DONE after the click, or to
         * APPLE_DONE when there is no button; AEGEAN_DONE becomes APPLE_START on the next page
         * start, and APPLE_START becomes APPLE_DONE when that page finishes.
         */
        AEGEAN_START, AEGEAN_DONE, APPLE_START, APPLE_DONE
    }

    private lateinit var webView: WebView

    /**
     * Not saved in a Bundle, so a recreated fragment starts again at AEGEAN_START and reloads the
     * first page.
     */
    private var state = SignInState.AEGEAN_START

    /**
     * Returns true when the press went back one page in WebView history, or false to leave it to
     * the host.
     */
    override fun handleBackPress(): Boolean {
        return if (webView.canGoBack()) {
            webView.goBack()
            true
        } else {
            false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val backPressActivity = context as? BackPressActivity
        backPressActivity?.addBackPressHandler(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(DimenResourceIds.fragment_apple_sign_in, container, false)

        webView = view.findViewById<WebView>(ColorResourceIds.webview)!!

        // Settings and the JS bridge come first, then the client, then the load, so the very first
        // page start and finish already reach the state checks.
        setupJsInterface()

        setupWebViewClient()

        loadInitialUrl()

        return view
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebSettings(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            allowContentAccess = false
            allowFileAccess = false
            domStorageEnabled = true
            @Suppress("DEPRECATION")
            this.allowFileAccessFromFileURLs = false
            @Suppress("DEPRECATION")
            this.allowUniversalAccessFromFileURLs = false
        }
        // Any build type but release, such as debug, turns on WebView contents debugging, and this
        // setting applies to every WebView in the process.
        val isDebug = BuildConfig.BUILD_TYPE != "release"
        WebView.setWebContentsDebuggingEnabled(isDebug)
    }

    private fun setupWebViewClient() {
        webView.alpha = 0f
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(self: WebView, s: String?) {
                super.onPageFinished(self, s)
                // The lookup result arrives later as a JSON string, so a missing element shows up
                // as null or the text null; the checks further down in this call run first and
                // still see AEGEAN_START.
                if (state == SignInState.AEGEAN_START) {
                    // Click the Apple sign-in button if the page has one
                    self.evaluateJavascript("javascript:document.getElementById('appleid-signin')") { result: String? ->
                        if (result == null || result == "null") {
                            triggerSignInDialog()
                            state = SignInState.APPLE_DONE
                            webView.alpha = 1f
                        } else {
                            self.evaluateJavascript("javascript:document.getElementById('appleid-signin').click()", null)
                            state = SignInState.AEGEAN_DONE
                        }
                    }
                }

                // The page loaded after the click has finished; once the state is set to
                // APPLE_DONE, the next check in this same call also runs.
                if (state == SignInState.APPLE_START) {
                    state = SignInState.APPLE_DONE
                    webView.alpha = 1f
                    triggerSignInDialog()
                }

                if (state == SignInState.APPLE_DONE) {
                    triggerSignInDialog()
                    webView.alpha = 1f
                }
            }

            override fun onPageStarted(view: WebView?, s: String?, favicon: Bitmap?) {
                // Page starts show LoadingDialog on the first page and after the flow is done; in
                // AEGEAN_DONE they only advance the state.
                if (state == SignInState.AEGEAN_START) {
                    triggerExitDialog()
                }

                if (state == SignInState.AEGEAN_DONE) {
                    state = SignInState.APPLE_START
                }

                if (state == SignInState.APPLE_DONE) {
                    triggerExitDialog()
                }
                super.onPageStarted(view, s, favicon)
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // Only main-frame navigations show the dialog; returning the default response lets
                // WebView load the request normally.
                if (request != null && request.isForMainFrame) {
                    triggerExitDialog()
                }
                return super.shouldInterceptRequest(view, request)
            }
        }
    }

    private fun setupJsInterface() {
        configureWebSettings(webView)

        WebViewJSInterface(webView, getActivity() as BaseActivity, null)
    }

    private fun loadInitialUrl() {
        val url = AegeanUrls.WebPageUrl(getString(StringIds.apple_sign_in_url)).build()
        webView.loadUrl(url.toString())
    }

    override fun onDetach() {
        val backPressActivity = requireActivity() as? BackPressActivity
        backPressActivity?.removeBackPressHandler(this)
        super.onDetach()
    }

    private fun triggerSignInDialog() {
        // Hides LoadingDialog, skipped when the fragment is detached or the host is finishing; the
        // host must be a BackPressActivity for the cast to succeed.
        if (activity != null && !requireActivity().isFinishing) {
            LoadingDialog.hide(requireActivity() as BackPressActivity)
        }
    }

    private fun triggerExitDialog() {
        // Shows LoadingDialog under the same guards; the callback given to it stops the WebView
        // load and finishes the host activity, which closes the whole screen.
        if (activity != null && !requireActivity().isFinishing) {
            LoadingDialog.show(requireActivity() as BackPressActivity) { di ->
                webView.stopLoading()
                activity?.run {
                    if (!isFinishing) {
                        finish()
                    }
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): AppleSignInFragment {
            return AppleSignInFragment()
        }
    }
}
