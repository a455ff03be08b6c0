/*
 * The main settings list. The language, help and security rows forward clicks to the host's
 * SettingsListener, and the tapped row is highlighted. An analytics switch is backed by
 * SettingsHelper, and the current language's name and icon are shown. The security row is visible
 * only for a logged-in user when 2FA is not globally disabled. On each resume the title is reset,
 * and if the host's pinChangeSuccess flag is set, a success dialog is shown once and the flag is
 * cleared. The host must be a SettingsActivity that implements SettingsListener.
 */
package com.jalvalor.android.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import account.AccountRepository;

import app.core.DefaultBaseComponents;
import app.core.Language;
import app.core.LocaleManager;
import app.core.SettingsHelper;
import app.res.ColorResourceIds;
import app.res.DimenResourceIds;
import app.res.StringIds;

import auth.twofactor.DialogAction;

public class SettingsFragment
		extends Fragment {
	/**
	 * Null after onDetach; every row click handler checks it and then does nothing.
	 */
	private SettingsListener listener;
	/**
	 * Fetched in onAttach, which runs before onCreateView, where the switch uses it.
	 */
	private SettingsHelper securitySettings;
	private LinearLayout twoFactorRow;
	/**
	 * Taken at construction from DefaultBaseComponents; used only to decide whether the security
	 * row is visible.
	 */
	private AccountRepository userState;


	public SettingsFragment() {
		userState = DefaultBaseComponents.INSTANCE.getAccountRepository();
	}

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	private void checkPinChangeSuccess() {
		// The activity is cast to SettingsActivity, so any other host throws ClassCastException.
		// The flag is reset after the dialog is shown so later resumes do not repeat it.
		if (((SettingsActivity) requireActivity()).pinChangeSuccess) {
			((SettingsActivity) requireActivity()).showDialog(getString(StringIds.DIALOG_MESSAGE), null, DialogAction.CLOSE_DIALOG);
			((SettingsActivity) requireActivity()).pinChangeSuccess = false;
			DefaultBaseComponents.INSTANCE
					.getLocalRepository()
					.trackScreen("2FA - Change Pin - Success");
		}
	}

	private void updateTwoFactorVisibility() {
		// Checked only while the view is built, so a login change shows up only when the view is
		// recreated.
		if (!userState.isLoggedIn() || userState.isTwoFAGlobalDisable()) {
			twoFactorRow.setVisibility(View.GONE);
		}
		else {
			twoFactorRow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (SettingsListener) activity;
			// The cast comes first, so SettingsHelper is not fetched when the host lacks
			// SettingsListener.
			securitySettings = SettingsHelper.getInstance();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement Listener");
		}
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		final View view = inflater.inflate(DimenResourceIds.SETTINGS_LAYOUT, container, false);
		LinearLayout languageRow = (LinearLayout) view.findViewById(ColorResourceIds.languageRow);
		LinearLayout helpRow = (LinearLayout) view.findViewById(ColorResourceIds.helpRow);
		twoFactorRow = (LinearLayout) view.findViewById(ColorResourceIds.securityRow);
		SwitchCompat analyticsSwitch = (SwitchCompat) view.findViewById(ColorResourceIds.analyticsSwitch);
		// Each row handler notifies the host, then activates its own row and deactivates the other
		// two, so one row is activated at a time.
		languageRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLanguageClicked();
					languageRow.setActivated(true);
					helpRow.setActivated(false);
					twoFactorRow.setActivated(false);
				}
			}
		});
		helpRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onHelpClicked();
					helpRow.setActivated(true);
					languageRow.setActivated(false);
					twoFactorRow.setActivated(false);
				}
			}
		});
		twoFactorRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSecurityClicked();
					twoFactorRow.setActivated(true);
					helpRow.setActivated(false);
					languageRow.setActivated(false);
				}
			}
		});

		// The listener is set before setChecked below, so restoring the stored state may call it
		// and write the same value back.
		analyticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				securitySettings.setAnalyticsEnabled(isChecked);
			}
		});

		TextView version = (TextView) view.findViewById(ColorResourceIds.versionText);
		version.setText("6.6.11 (310)");

		analyticsSwitch.setChecked(securitySettings.isAnalyticsEnabled());

		final TextView languageName = (TextView) languageRow.findViewById(ColorResourceIds.languageName);
		// The saved language supplies both the label text and the icon placed at the label's
		// start.
		final Language language = LocaleManager.requireInstance().getSelectedLanguage();
		languageName.setText(language.getTitleRes());
		languageName.setCompoundDrawablesWithIntrinsicBounds(language.getIconPreviewRes(), 0, 0, 0);
		updateTwoFactorVisibility();

		return view;
	}


	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume because sub pages can set a different title while this fragment
		// stays in place.
		requireActivity().setTitle(StringIds.SETTINGS_TITLE);
		checkPinChangeSuccess();
		DefaultBaseComponents.INSTANCE
				.getLocalRepository()
				.trackScreen("Home - More - Settings");
	}

	public interface SettingsListener {
		void onLanguageClicked();
		void onHelpClicked();
		void onSecurityClicked();
	}
}
