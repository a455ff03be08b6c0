/*
 * Hosts the settings screen: SettingsFragment as the main pane and a secondary pane picked by
 * secondaryFragmentId, which holds the id of the language, help or security row. Each time that id
 * changes it is also written to the Intent extra "SECONDARY_FRAGMENT". onCreate reads it back
 * before super.onCreate, so a restart such as the one in onLanguageSelected reopens the same pane.
 * A dialog view is shown or hidden together with dialogShown and the status bar colour, and Back
 * closes an open dialog first. pinChangeSuccess is shared with SettingsFragment, which shows the
 * PIN success dialog.
 */
package com.jalvalor.android.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.SendIntentTask;
import app.core.AppUtilsKt;
import app.core.BaseComponents;
import app.core.DefaultBaseComponents;
import app.core.Language;
import app.core.SessionCallbacks;
import app.res.BookingBools;
import app.res.ColorRes;
import app.res.ColorResourceIds;
import app.res.StringIds;
import app.res.TransitionRes;
import app.settings.PushUtils;
import auth.twofactor.DialogAction;
import auth.twofactor.FlowState;

import com.jalvalor.android.login.MyAegeanLoginActivity;
import com.jalvalor.android.webview.WebFragment;

public class SettingsActivity
        extends SendIntentTask
        implements SettingsFragment.SettingsListener,
        LanguageFragment.LanguageListener,
        WebFragment.WebFragmentCallback,
        SessionCallbacks {
    /**
     * True from showDialog until onDialogClosed; onBackPressed uses it to close the dialog instead
     * of leaving.
     */
    public boolean dialogShown = false;
    /**
     * Set on single-pane layouts after a PIN change; SettingsFragment reads it when resumed, shows
     * the success dialog once and resets it.
     */
    public boolean pinChangeSuccess = false;
    /**
     * Row view id of the chosen secondary pane; 0 on a new instance until onCreate copies the
     * intent extra into it.
     */
    private int secondaryFragmentId;
    /**
     * Captured at construction and restored whenever the dialog closes.
     */
    private int defaultStatusBarColor;

    private void startLoginActivity() {
        Intent i = new Intent(this, MyAegeanLoginActivity.class);
        // NO_HISTORY keeps the login screen off the back stack once the user leaves it.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
    }

    public SettingsActivity() {
        defaultStatusBarColor = getDefaultStatusBarColor();
    }

    private void setStatusBarTheme(boolean dialogVisible) {
        if (dialogVisible) AppUtilsKt.setStatusBarColorCompat(this, ColorRes.DIALOG_STATUS_BAR);
        else
            AppUtilsKt.setStatusBarColorCompat(this, defaultStatusBarColor);
    }

    @Override
    public void onDialogClosed() {
        // Reached from Back and from onReset as well as from the dialog, so all three paths
        // restore the status bar and the flag.
        getDialogView().setVisibility(View.GONE);
        setStatusBarTheme(false);
        dialogShown = false;
    }

    @Override
    protected Fragment createMainFragment() {
        return SettingsFragment.newInstance();
    }

    @Override
    protected Fragment createContentFragment() {

        // Only the language id yields LanguageFragment; any other id, securityRow included, falls
        // back to help. For example, securityRow restored from the intent gives the PushUtils
        // fragment and changes the id to helpRow.
        if (secondaryFragmentId == ColorResourceIds.languageRow)
            return LanguageFragment.newInstance();
        resetSecondaryFragment();
        return PushUtils.createFragment();
    }

    private void setNavItemActivated(int navItemId) {
        final View navItem = findViewById(navItemId);
        if (navItem != null) {
            // The row is activated only if it matches the current selection; layouts without that
            // view are skipped.
            navItem.setActivated(secondaryFragmentId == navItemId);
        }
    }

    @Override
    public void onPageTitleReceived(String title) {
    }

    @Override
    public void onNoMoreHistory() {
    }

    @Override
    public void onPageLoaded() {
    }

    @Override
    protected String getScreenTitle() {
        return getString(StringIds.SETTINGS_TITLE);
    }

    public void handleSecondaryClose() {
        // TWO_PANE comes from resources, so it follows the current layout configuration.
        boolean isTwoPane = getApplicationContext().getResources().getBoolean(BookingBools.TWO_PANE);
        if (!isTwoPane) {
            // Single pane: the flag is set and two back-stack entries are popped, so the success
            // dialog appears when SettingsFragment resumes.
            pinChangeSuccess = true;
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack();
            fragmentManager.popBackStack();
        } else {
            // Two pane: the list stays visible, so the security page is reopened and the dialog
            // shown at once.
            onSecurityClicked();
            showDialog(getString(StringIds.DIALOG_MESSAGE), null, DialogAction.CLOSE_DIALOG);
        }
    }

    public void showSecurityFragment() {
        // Every pane switch clears the stack, replaces the fragment, then records the row id both
        // in the field and in the intent extra.
        clearFragmentStack();
        replaceFragment(PinSetupFragment.PinSetupFragmentFactory.newInstance(), StringIds.SECURITY_TITLE);
        secondaryFragmentId = ColorResourceIds.securityRow;
        getIntent().putExtra("SECONDARY_FRAGMENT", secondaryFragmentId);
    }

    @Override
    public void onHelpClicked() {
        clearFragmentStack();
        replaceFragment(PushUtils.createFragment(),
                StringIds.SUB_PAGE_TITLE);
        secondaryFragmentId = ColorResourceIds.helpRow;
        getIntent().putExtra("SECONDARY_FRAGMENT", secondaryFragmentId);
    }

    @Override
    public void onSecurityClicked() {
        clearFragmentStack();
        replaceFragment(FingerprintSettingsFragment.Companion.newInstance(), StringIds.SUB_PAGE_TITLE);
        secondaryFragmentId = ColorResourceIds.securityRow;
        getIntent().putExtra("SECONDARY_FRAGMENT", secondaryFragmentId);
    }

    protected void resetSecondaryFragment() {
        // Used when the stored id is not the language row, so the field and extra agree with the
        // help fragment just shown.
        secondaryFragmentId = ColorResourceIds.helpRow;
        getIntent().putExtra("SECONDARY_FRAGMENT", secondaryFragmentId);
    }

    @Override
    public void onLanguageClicked() {
        clearFragmentStack();
        replaceFragment(LanguageFragment.newInstance(),
                StringIds.LANGUAGE_TITLE);
        secondaryFragmentId = ColorResourceIds.languageRow;
        getIntent().putExtra("SECONDARY_FRAGMENT", secondaryFragmentId);
    }

    @Override
    public void onLanguageSelected(Language language) {
        // Restart the settings screen so the new language is applied
        final Intent upIntent = new Intent(getBaseContext(), SettingsActivity.class);
        // Carries the current pane id, languageRow after onLanguageClicked, so the new instance's
        // createContentFragment returns LanguageFragment again.
        upIntent.putExtra("SECONDARY_FRAGMENT", secondaryFragmentId);
        // Starts a fresh instance over its parent stack so the screen is rebuilt in the newly
        // saved language.
        TaskStackBuilder.create(this)
                .addParentStack(this)
                .addNextIntent(upIntent)
                .startActivities();
        if (isTwoPane()) {
            // No animation in two-pane mode; single pane uses the enter and exit animations.
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(TransitionRes.ENTER_ANIM, TransitionRes.EXIT_ANIM);
        }
    }

    @Override
    public Integer getToolbarColorRes() {
        return ColorRes.TOOLBAR;
    }

    public void showDialog(String action, Spanned body, DialogAction dialogSpecification) {
        // The dialog is filled, then made visible, then the status bar switches to the dialog
        // colour.
        getDialogView().show(action, body, dialogSpecification, this);
        getDialogView().setVisibility(View.VISIBLE);
        setStatusBarTheme(true);
        dialogShown = true;
    }

    @Override
    public void onReset() {
        onDialogClosed();
        // Forgot PIN: log out and send the user to the login screen
        BaseComponents components = DefaultBaseComponents.INSTANCE;
        // The enum ordinal is stored, so reordering FlowState changes what the next login reads.
        components.getAccountRepository().setTwoFANextLoginFlow(FlowState.FORGOT_PIN.ordinal());
        // After logging out, this activity finishes and the login screen is started.
        components.getAccountRepository().unsubMabAndLogOut(false, false);
        finish();
        startLoginActivity();
    }

    @Override
    public void onBackPressed() {
        if (dialogShown) {
            onDialogClosed();
        } else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A new instance has 0 in the field, so 0 is the fallback when the intent has no extra.
        final int secondaryFragmentFromIntent = getIntent()
                .getIntExtra("SECONDARY_FRAGMENT", secondaryFragmentId);
        secondaryFragmentId = secondaryFragmentFromIntent;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Two pane only: the language row is highlighted when the current selection is
        // languageRow.
        if (isTwoPane()) {
            setNavItemActivated(ColorResourceIds.languageRow);
        }
    }
}
