/*
 * Shows a banner message as a dialog fragment sized and placed to look like a strip. onCreateView
 * loads the message from the "messageAction" argument into a WebView. onStart then sizes the
 * dialog window and pins it to the top or bottom. onDismiss reports the action's value to an
 * optional listener.
 */
package com.evdenor.manager.iam.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.evdenor.manager.BirthdatesAdapter;

import inapp.InAppMessageType;
import inapp.MessageAction;

/** Shows a banner in-app message at the top (header) or bottom (footer) of the current screen. */
public class MessageBannerFragment extends DialogFragment {
    /**
     * Callback for when the banner goes away, however it was dismissed.
     */
    public interface DismissListener {
        void onDismissed(String messageId);
    }

    /**
     * The listener is set directly on the instance, not put into the arguments.
     */
    private DismissListener dismissListener;

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    private MessageAction getMessageAction() {
        // With no arguments the action is null. Every caller below treats that as "no content" and
        // a top banner.
        return getArguments() == null ? null : (MessageAction) getArguments().getParcelable("messageAction");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.setWebViewClient(new WebViewClient());
        MessageAction action = getMessageAction();
        if (action != null && action.getHtml() != null) {
            webView.loadDataWithBaseURL(null, action.getHtml(), "text/html", "UTF-8", null);
        } else if (action != null && action.getUrl() != null) {
            webView.loadUrl(action.getUrl().toString());
        }
        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        MessageAction action = getMessageAction();
        // The manager's banner height is taken as dp and turned into pixels. For example, 80 dp at
        // density 2.0 gives 160 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                BirthdatesAdapter.getInstance(requireContext()).getBannerHeight(),
                getResources().getDisplayMetrics());
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
        // Only BANNER_FOOTER goes to the bottom. Any other type, or a missing action, sits at the
        // top.
        boolean footer = action != null && action.getType() == InAppMessageType.BANNER_FOOTER;
        window.setGravity(footer ? Gravity.BOTTOM : Gravity.TOP);
        // Clearing the dim flag leaves the screen behind the banner at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            MessageAction action = getMessageAction();
            // The listener gets the action's getAction() value, or null when there are no
            // arguments.
            dismissListener.onDismissed(action == null ? null : action.getAction());
        }
    }
}
