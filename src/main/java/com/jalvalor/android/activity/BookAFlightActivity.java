/*
 * Hosts BookAFlightFragment, seeded with an optional Uri. When the fragment requests a booking,
 * this screen shows a BookingWebFragment loaded with that request's URL and post data.
 */
package com.jalvalor.android.activity;

import android.net.Uri;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.BaseNavigationActivity;
import com.jalvalor.android.api.BookingRequest;
import com.jalvalor.android.fragment.BookAFlightFragment;
import com.jalvalor.android.fragment.BookingWebFragment;

public class BookAFlightActivity extends BaseNavigationActivity implements BookAFlightFragment.Listener {

	@Override
	protected String getScreenTitle() {
		return getString(R.string._navigation_book_a_flight_);
	}

	@Override
	protected androidx.e.a.d createFragment() {
		// getParcelableExtra returns null when extra_app_link is absent, so the fragment receives
		// null in that case.
		return BookAFlightFragment.newInstance((Uri) getIntent().getParcelableExtra("extra_app_link"));
	}

	@Override
	public void onBookingRequested(final BookingRequest update) {
		showFragment(BookingWebFragment.newInstance(update.getUrl(), update.getPostData()));
		// Called after showFragment, so the navigation is updated once the web fragment is in
		// place.
		updateNavigation();

	}
}
