/*
 * Shows the dangerous goods page in a WebView and lets the user go on to bag check-in only after
 * reaching the page end and ticking an acceptance box. The URL comes from a view model shared
 * across the activity. Once a page finishes loading, a bottom-reached listener is set up. Either
 * that listener or the read-more button then runs onBottomReached, which reveals the acceptance
 * holder and turns the button into a disabled confirm action that the acceptance toggle can
 * enable.
 */
package com.bridavia.ebtframework.ui.dangerous_goods

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaFragmentDangerousGoodsBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.ui.BridaviaViewModel
import com.bridavia.ebtframework.util.component.BottomReachedListenerWebView

class BridaviaDangerousGoodsFragment : BridaviaFragment(),
    BottomReachedListenerWebView.OnBottomReachedListener {
    private lateinit var binding: BridaviaFragmentDangerousGoodsBinding
    private var isChecked = false
    private lateinit var viewModel: BridaviaViewModel

    private fun setListeners() {
        // Before the bottom is reached, a tap pages the WebView down and runs the bottom-reached
        // transition at once, which replaces this click listener.
        binding.actionReadMoreOrConfirm.setOnClickListener {
            binding.webViewDangerousGoods.pageDown(true)
            this@BridaviaDangerousGoodsFragment.onBottomReached(it)
        }
        // Each tap flips isChecked, so starting from false the first tap checks the box and
        // enables the button and the second tap disables it again.
        binding.holderAcceptTerms.setOnClickListener {
            isChecked = !isChecked
            binding.setCheckBoxChecked(isChecked)
            binding.actionReadMoreOrConfirm.isEnabled = isChecked
        }
    }

    /**
     * Each new URL from the shared view model reloads the WebView; the observer is tied to the
     * view lifecycle, so it stops when the view is destroyed.
     */
    private fun setObserver() { viewModel.dangerousGoodsUrl.observe(viewLifecycleOwner) {
            binding.webViewDangerousGoods.loadUrl(it)
        }
    }

    private fun setWebView() {
        binding.webViewDangerousGoods.webViewClient = object : WebViewClient() {
            // Runs after each finished page load, so the cache mode and JavaScript set here apply
            // to later loads, and the listener is only set up once content exists.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                binding.webViewDangerousGoods.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                binding.webViewDangerousGoods.visibility = View.VISIBLE
                binding.webViewDangerousGoods.settings.javaScriptEnabled = true
                binding.webViewDangerousGoods.setOnBottomReachedListener(this@BridaviaDangerousGoodsFragment, 7)
            }
        }
    }

    /**
     * Fades the holder in over 600 ms while shifting it down by its own height.
     */
    override fun onBottomReached(view: View) {
        binding.holderAcceptTerms.apply {
            alpha = 0F
            visibility = View.VISIBLE
            animate()
                .setDuration(600)
                .translationY(height.toFloat())
                .alpha(1F)
        }
        Handler(Looper.getMainLooper()).postDelayed({
            binding.webViewDangerousGoods.pageDown(true)
        }, 150)
        // Removing the listener stops the transition from running again on later scrolling.
        binding.webViewDangerousGoods.clearOnBottomReachedListener()
        // From here the button is a disabled confirm action, and only the acceptance toggle can
        // enable it.
        binding.actionReadMoreOrConfirm.apply {
            isEnabled = false
            setText(R.string.bridavia_dangerous_goods_button_confirm)
            setOnClickListener {
                // Here this is the button, so the NavController is found from its view; the
                // analytics call is skipped when no listener is set.
                this.findNavController().navigate(
                    R.id.action_destination_dangerous_goods_to_destination_checking_bag_in
                )
                BridaviaEbtFramework.getInstance().analyticsListener?.onAction(
                    ActionEvent.CHECK_IN_BAG)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the activity's store, so it and its URL are shared with
        // other fragments of the same activity.
        viewModel = ViewModelProvider(requireActivity().viewModelStore,
            injection().viewModelFactory).get(BridaviaViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        binding = BridaviaFragmentDangerousGoodsBinding.inflate(layoutInflater, container, false).apply {
            lifecycleOwner = this@BridaviaDangerousGoodsFragment
            setupToolbar(toolbar, false, false, true,
                R.string.bridavia_dangerous_goods_title)
        }
        // setWebView runs before setObserver so the client is in place before any URL is loaded.
        setWebView()
        setListeners()
        setObserver()
        return binding.root
    }
}
