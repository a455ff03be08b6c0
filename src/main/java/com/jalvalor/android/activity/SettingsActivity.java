/*
 * Shows the settings menu and, in split view, a languages or notifications pane beside it.
 * secondaryFragmentId records the chosen pane and is mirrored into the "SECONDARY_FRAGMENT" intent
 * extra. This lets a recreated activity, including the restart after a language change, reopen the
 * same pane.
 */
package com.jalvalor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.o;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.SplitViewActivity;
import com.jalvalor.android.fragment.LanguageFragment;
import com.jalvalor.android.fragment.NotificationSettingsFragment;
import com.jalvalor.android.fragment.SettingsMenuFragment;
import com.jalvalor.android.fragment.WebViewFragment;
import com.jalvalor.android.util.Language;
import com.jalvalor.android.util.LocaleManager;

public class SettingsActivity extends SplitViewActivity implements SettingsMenuFragment.Listener, WebViewFragment.Listener, LanguageFragment.Listener {
    private int secondaryFragmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field already holds the saved pane when the base
        // class's onCreate runs; without the extra it stays 0.
        secondaryFragmentId = getIntent().getIntExtra("SECONDARY_FRAGMENT", secondaryFragmentId);
        super.onCreate(savedInstanceState);
    }

    protected void selectNotificationsTab() {
        secondaryFragmentId = R.id.settings_notifcations_button;
        getIntent().putExtra("SECONDARY_FRAGMENT", secondaryFragmentId);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string._navigation_settings_);
    }

    @Override
    protected androidx.e.a.d createMainFragment() {
        return SettingsMenuFragment.newInstance();
    }

    @Override
    protected androidx.e.a.d createSecondaryFragment() {
        // Any id other than the languages button, including 0, selects notifications and records
        // that choice in the intent.
        if (secondaryFragmentId != R.id.settings_languages_button) {
            selectNotificationsTab();
            return NotificationSettingsFragment.newInstance();
        } else {
            return LanguageFragment.newInstance();
        }
    }

    @Override
    public void onLanguagesSelected() {
        closeNavigation();
        openFragment(LanguageFragment.newInstance(), R.string._settings_language_);
        secondaryFragmentId = R.id.settings_languages_button;
        getIntent().putExtra("SECONDARY_FRAGMENT", secondaryFragmentId);
    }

    @Override
    public void onNotificationsSelected() {
        closeNavigation();
        openFragment(NotificationSettingsFragment.newInstance(), R.string._notifications_settings_);
        secondaryFragmentId = R.id.settings_notifcations_button;
        getIntent().putExtra("SECONDARY_FRAGMENT", secondaryFragmentId);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (isSplitView()) {
            // Only the languages button is touched: it is activated exactly when it is the
            // recorded pane.
            setButtonActivated(R.id.settings_languages_button);
        }
    }

    @Override
    public void onLanguageChanged(Language tab) {
        // After the locale update, a new SettingsActivity intent carries the current pane; split
        // view switches with no animation, other layouts fade.
        LocaleManager.getInstance().update();
        Intent intent = new Intent(getBaseContext(), SettingsActivity.class);
        intent.putExtra("SECONDARY_FRAGMENT", secondaryFragmentId);
        o.a((Context) this).a(this).a(intent).a();
        if (isSplitView()) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onTitleReset() {
    }

    private void setButtonActivated(int id) {
        View button;
        button = findViewById(id);
        // A button missing from the current layout is skipped.
        if (button != null) {
            button.setActivated(secondaryFragmentId == id);
        }
    }

}
