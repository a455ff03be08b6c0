/*
 * Runs the sign-in screen and decides which fragment it starts with. onCreate reads the intent
 * extras: the miles-and-bonus flag and the success and cancel URLs. The stored next-login-flow
 * ordinal and two intent flags then decide whether a two-factor fragment or a plain LoginFragment
 * comes first. The shown two-factor fragment reports back through setFlowCallback, setPopupVisible
 * and the public fragmentHandlesBack flag, and onBackPressed uses those to route each back press.
 * On destroy, a logged-in user who arrived from miles-and-bonus is sent home.
 */
package com.jalvalor.android.login;

import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.jalvalor.android.core.ui.BaseActivity;
import com.jalvalor.android.webview.WebViewActivity;

import app.base.WebBaseActivity;

import app.res.ColorRes;
import app.res.ColorResourceIds;
import app.res.StringIds;

import app.signin.LoginFragment;

import app.core.DefaultBaseComponents;

import account.AccountRepository;

import auth.twofactor.DialogCallback;
import auth.twofactor.FlowState;
import auth.twofactor.TwoFactorFragment;

public class MyAegeanLoginActivity extends WebBaseActivity {

    /**
     * Set only by setFlowCallback, and dereferenced in onBackPressed whenever dialogHandlesBack is
     * true, so the fragment must register before it marks its popup visible.
     */
    private DialogCallback dialogCallback;
    private boolean fromMilesAndBonus = false;
    /**
     * Read by onBackPressed; when both flags are true, dialogHandlesBack takes precedence.
     */
    public boolean fragmentHandlesBack = false;
    public boolean dialogHandlesBack = false;

    /** A shown 2FA popup takes the back press (DialogCallback.onDismissRequested). */
    public void setPopupVisible(boolean visible) {
        dialogHandlesBack = visible;
    }

    public boolean getPopupVisible() {
        return dialogHandlesBack;
    }

    /** The reset-PIN popup covers the PIN field: its keyboard goes away. */
    public void onResetPinSelected() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Default to empty so onBackPressed can test cancelUrl with isEmpty when the intent carries no
     * URL extras.
     */
    private String successUrl = "";
    private String cancelUrl = "";

    /**
     * Built when the field is initialised; supplies the next-login-flow ordinal and, on destroy,
     * the logged-in state.
     */
    private AccountRepository settings = DefaultBaseComponents.INSTANCE.createDefaultConfig();

    LoginFragment flowFragment = null;
    TwoFactorFragment twoFaFragment = null;

    /**
     * Reuses the existing two-factor instance when there is one and overwrites its arguments, so
     * the flow state and URLs always reflect the latest call.
     */
    private Fragment createTwoFaFragment(FlowState flowState) {
        setKillSwitchBypassed(true);
        if (twoFaFragment == null) {
            twoFaFragment = new TwoFactorFragment();
        }
        Bundle b = new Bundle();
        b.putSerializable("2fa_current_flow_state", flowState);

        // Both URLs are copied only when onSuccessUrl is present; onCancelUrl is not checked
        // separately.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("onSuccessUrl")) {
            b.putString("onSuccessUrl", getIntent().getExtras().getString("onSuccessUrl"));
            b.putString("onCancelUrl", getIntent().getExtras().getString("onCancelUrl"));
        }

        twoFaFragment.setArguments(b);

        return twoFaFragment;
    }

    private Fragment createInitialFragment() {
        boolean fromNagscreen = getIntent().getBooleanExtra("two_fa_opened_from_nagscreen", false);
        boolean fromAppleLogin = getIntent().getBooleanExtra("two_fa_opened_from_apple_login", false);
        // The stored int is used as an index into FlowState.values(): 0 selects the first declared
        // constant, and a value outside the array throws ArrayIndexOutOfBoundsException.
        FlowState fs = FlowState.values()[settings.getTwoFANextLoginFlow()];
        // Either intent flag forces the two-factor fragment even when the stored state is not
        // QUICK_LOGIN; in that case the stored state is still what gets passed on.
        if (fs == FlowState.QUICK_LOGIN || fromNagscreen || fromAppleLogin) {
            return createTwoFaFragment(fs);
        }
        return createDefaultFragment();
    }

    private Fragment createDefaultFragment() {
        // Kept in a field so onBackPressed can show this same instance again before finishing.
        flowFragment = new LoginFragment();

        return flowFragment;
    }

    private void finishFlow() {
        navigateToHome();
    }

    public void showTwoFaFragment(FlowState state) {
        // Clearing the field makes createTwoFaFragment build a fresh instance instead of reusing
        // the shown one.
        twoFaFragment = null;
        twoFaFragment = (TwoFactorFragment) createTwoFaFragment(state);

        // Added to the back stack, so a later super.onBackPressed returns to the previous
        // fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(ColorResourceIds.fragmentContainer, twoFaFragment)
                .commit();
    }

    /**
     * Called by the shown TwoFactorFragment, also when the framework rebuilt it after a turn, so
     * back presses reach the fragment on screen.
     */
    public void setFlowCallback(DialogCallback callback) {
        dialogCallback = callback;
        // The callback must be a TwoFactorFragment; any other DialogCallback fails this cast with
        // ClassCastException.
        twoFaFragment = (TwoFactorFragment) callback;
    }

    @Override
    public void onBackPressed() {
        // Any of the three flags routes the press through this branch. An open popup is dismissed
        // first; otherwise the fragment navigates back. With only fromMilesAndBonus set, the
        // default back behaviour runs.
        if (fromMilesAndBonus || fragmentHandlesBack || dialogHandlesBack) {
            if (dialogHandlesBack) {
                dialogCallback.onDismissRequested();
            } else if (fragmentHandlesBack) {
                twoFaFragment.navigateBack();
            } else {
                super.onBackPressed();
            }
        } else {
            // Without these flags, a non-empty cancel URL is opened in WebViewActivity and the
            // activity is not finished here.
            if (!cancelUrl.isEmpty()) {
                BaseActivity.launchWithUri(WebViewActivity.class, Uri.parse(cancelUrl), null, null, false);
            } else {
                // With no cancel URL, the transition animation is suppressed, LoginFragment is put
                // back if one was created, and the activity finishes before the main tab bar
                // opens.
                overridePendingTransition(0, 0);
                if (flowFragment != null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(ColorResourceIds.fragmentContainer, flowFragment)
                            .commit();
                }
                finish();
                openMainTabBar();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0, 0 suppresses the enter animation.
        overridePendingTransition(0, 0);
        if (getIntent().getExtras() != null) {
            fromMilesAndBonus = getIntent().getBooleanExtra("isFromMilesAndBonus", false);
            if (getIntent().getExtras().containsKey("onSuccessUrl")) {
                successUrl = getIntent().getExtras().getString("onSuccessUrl");
            }
            if (getIntent().getExtras().containsKey("onCancelUrl")) {
                cancelUrl = getIntent().getExtras().getString("onCancelUrl");
            }
        }
        // Runs after the extras are read, so the URL fields and fromMilesAndBonus are already set
        // when the fragment is chosen.
        createFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a logged-in user who came from miles-and-bonus is navigated home when the activity
        // is destroyed.
        if (settings.isLoggedIn() && fromMilesAndBonus) {
            finishFlow();
        }
    }

    @Override
    protected Fragment createFragment() {
        // The toolbar is hidden and the window style applied before the initial fragment is
        // picked.
        hideToolbar();
        applyWindowStyle();
        return createInitialFragment();
    }

    @Override
    protected String getScreenTitle() {
        return getString(StringIds.loginTitle);
    }

    @Override
    public Integer getToolbarBackgroundColor() {
        return ColorRes.toolbarBackground;
    }
}
