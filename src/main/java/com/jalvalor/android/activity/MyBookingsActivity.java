/*
 * Shows bookings in one of two forms, a logged-in list or a booking lookup, and swaps between them
 * when the login state changes. The static loggedIn flag records which form the main fragment was
 * built for. refreshLoginState compares it with AppInitializer and, on a change, clears the back
 * stack and replaces the main fragment. The check runs on each resume and on login or logout
 * broadcasts, which are received only between onResume and onPause.
 */
package com.jalvalor.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.FragmentHostActivity;
import com.jalvalor.android.api.WebRequest;
import com.jalvalor.android.api.WebRequests;
import com.jalvalor.android.fragment.BookingWebFragment;
import com.jalvalor.android.fragment.LoggedInBookingsFragment;
import com.jalvalor.android.fragment.MyBookingsFragment;
import com.jalvalor.android.fragment.WebViewFragment;
import com.jalvalor.android.util.AppInitializer;

public class MyBookingsActivity extends FragmentHostActivity implements MyBookingsFragment.Listener {
    /**
     * Static, so it is shared by every instance and survives the activity being recreated.
     */
    private static boolean loggedIn;
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions take the same path; refreshLoginState decides whether anything changed.
            if (intent.getAction().equals("USER_LOGGED_OUT")) {
                refreshLoginState();
            } else if (intent.getAction().equals("USER_LOGGED_IN")) {
                refreshLoginState();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string._my_bookings_);
    }

    @Override
    protected androidx.e.a.d createMainFragment() {
        loggedIn = AppInitializer.isUserLoggedIn();
        if (AppInitializer.isUserLoggedIn()) {
            return new LoggedInBookingsFragment();
        } else {
            return new MyBookingsFragment();
        }
    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        pushFragment(MyBookingsFragment.newInstance(isLoggedIn));
    }

    @Override
    public void onLoginRequested() {
        openActivity(MyAegeanLoginActivity.class, null);
    }

    @Override
    public void onContinue(String bookingCode, String lastName) {
        // An empty booking code or last name is ignored; otherwise the booking request is loaded
        // in a pushed web view and the navigation is closed.
        if (!TextUtils.isEmpty(bookingCode) && !TextUtils.isEmpty(lastName)) {
            WebRequest request = WebRequests.forBooking(bookingCode, lastName);
            pushFragment(WebViewFragment.forRequest(request.getUrl(), request.getPostBody()));
            closeNavigation();
        }
    }

    @Override
    public void onSubmitBooking(String at, String rt) {
        WebRequests.AuthorizedRequest request = new WebRequests.AuthorizedRequest(at, rt);
        pushFragment(BookingWebFragment.newInstance(request.getUrl(), request.getPostBody()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("USER_LOGGED_OUT");
        filter.addAction("USER_LOGGED_IN");

        // Refreshing before registering catches a login or logout that happened while paused, such
        // as one finished in the login activity opened from here.
        refreshLoginState();

        LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
    }

    private void refreshLoginState() {
        boolean checkLoggedIn = AppInitializer.isUserLoggedIn();
        if (loggedIn != checkLoggedIn) {
            loggedIn = checkLoggedIn;
            clearBackStack();
            if (checkLoggedIn) {
                getSupportFragmentManager().a().b(R.id.main_fragment, new LoggedInBookingsFragment()).d();
            } else {
                getSupportFragmentManager().a().b(R.id.main_fragment, new MyBookingsFragment()).d();
            }
        }
    }
}
