/*
 * Check-in screen that shows MyCheckInsFragment when AppInitializer reports a login and
 * CheckInFormFragment otherwise. It routes fragment callbacks to web check-in, login, boarding
 * passes and the info dialog. On every resume, and on USER_LOGGED_IN or USER_LOGGED_OUT broadcasts
 * received while resumed, refreshFragment compares the current login state with the remembered
 * one. It replaces the main fragment only when they differ.
 */
package com.jalvalor.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.BaseNavigationActivity;
import com.jalvalor.android.api.Endpoints;
import com.jalvalor.android.dialogs.InfoDialog;
import com.jalvalor.android.fragment.CheckInFormFragment;
import com.jalvalor.android.fragment.CheckInWebFragment;
import com.jalvalor.android.fragment.MyBookingsFragment;
import com.jalvalor.android.fragment.MyCheckInsFragment;
import com.jalvalor.android.h.AppInitializer;

public class CheckInActivity extends BaseNavigationActivity implements MyBookingsFragment.Listener, CheckInFormFragment.Listener {
	/**
	 * Static, so the value is shared by every instance and survives recreation. It always holds
	 * the state from the last createFragment or refreshFragment call.
	 */
	private static boolean loggedIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getScreenTitle() {
		return getString(R.string._navigation_check_in_);
	}

	@Override
	protected androidx.e.a.d createFragment() {
		loggedIn = AppInitializer.isLoggedIn();
		return loggedIn ? new MyCheckInsFragment() : new CheckInFormFragment();
	}

	@Override
	public void openCheckIn(final String lastName, final String confirmationCode) {
		// The endpoint is built from the two inputs, and its URL and post data are handed to the
		// web fragment.
		final Endpoints.CheckIn bp = new Endpoints.CheckIn(lastName, confirmationCode);
		showFragment(CheckInWebFragment.newInstance(bp.getUrl(), bp.getPostData()));
		updateNavigation();
	}

	@Override
	public void onInfoClicked() {
		infoDialogs.show(InfoDialog.Type.CheckInInfo);
	}

	@Override
	public void onContinue(final String lastName, final String confirmationCode) {
		// Both values must be non-empty; otherwise the call does nothing and gives no feedback.
		if (!TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(confirmationCode))
			openCheckIn(lastName, confirmationCode);
	}

	@Override
	public void onLoginRequested() {
		openActivity(MyAegeanLoginActivity.class, null);
	}

	@Override
	public void onBoardingPassSelected(Bundle bookingInfo) {
		openActivity(MBPActivity.class, bookingInfo);
	}

	@Override
	public void onCheckInFormRequested(boolean isFromHistory) {
		showFragment(CheckInFormFragment.newInstance(isFromHistory));
	}

	@Override
	public void onLoginStateChanged(boolean loggedin) {
	}

	@Override
	public void onSubmitBooking(String lastName, String confirmationCode) {
	}
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only these two actions, and either one triggers the same
			// comparison.
			if (intent.getAction().equals("USER_LOGGED_OUT")
					|| intent.getAction().equals("USER_LOGGED_IN")) {
				refreshFragment();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("USER_LOGGED_OUT");
		intentFilter.addAction("USER_LOGGED_IN");
		// Refreshing before registering picks up a login change that happened while paused, when
		// no receiver was registered.
		refreshFragment();
		androidx.h.a.a_2.a(this).a(loginReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the receiver that onResume registered, so broadcasts are only handled while
		// the activity is resumed.
		androidx.h.a.a_2.a(this).a(loginReceiver);
	}

	private void refreshFragment() {
		boolean isLoggedInNow = AppInitializer.isLoggedIn();
		// If loggedIn was false and the user has now logged in, this calls navigateBack and then
		// replaces the fragment with MyCheckInsFragment. When the states match, the current
		// fragment, such as an open web check-in, is left in place.
		if (loggedIn != isLoggedInNow) {
			loggedIn = isLoggedInNow;
			navigateBack();
			if (isLoggedInNow)
				getSupportFragmentManager().a().b(R.id.main_fragment, new MyCheckInsFragment()).d();
			else
				getSupportFragmentManager().a().b(R.id.main_fragment, new CheckInFormFragment()).d();
		}
	}
}
