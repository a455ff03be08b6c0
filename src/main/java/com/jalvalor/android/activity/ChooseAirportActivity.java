/*
 * Modal airport picker. It gets the airport list and the starting search text from intent extras,
 * and it forwards every search text change to the fragment it created. It returns the chosen
 * Airport under EXTRA_RESULT with RESULT_OK, or RESULT_CANCELED when nothing is chosen. It grows
 * in on open, shrinks out on close, and keeps the drawer locked closed.
 */
package com.jalvalor.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.BaseFragmentActivity;
import com.jalvalor.android.data.Airport;
import com.jalvalor.android.fragment.ChooseAirportFragment;
import com.jalvalor.android.search.AirportListener;
import com.jalvalor.android.search.SearchTextListener;
import com.jalvalor.android.search.Searchable;

import java.util.ArrayList;

public class ChooseAirportActivity extends BaseFragmentActivity implements AirportListener {

	/**
	 * Set in createFragment. Until then it is null, and search text changes are logged and
	 * dropped.
	 */
	private Searchable searchable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.abc_grow_fade_in_from_bottom, 0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setupSearch(getIntent().getStringExtra("EXTRA_SEARCH_TEXT"), new SearchTextListener() {
			@Override
			public void onSearchTextChanged(String text) {
				if (searchable != null) {
					searchable.search(text);
				} else {
					Log.e("ChooseAirportActivity", "searchable is null!");
				}
			}
		});
		enableUpNavigation();
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	public void navigateBack() {
		// Up navigation goes through onAirportSelected(null), so it cancels the same way as an
		// empty choice.
		onAirportSelected(null);
	}

	@Override
	protected androidx.e.a.d createFragment() {
		// The unchecked cast expects EXTRA_AIRPORT_LIST to hold an ArrayList<Airport>; a missing
		// extra passes null to the fragment.
		final ChooseAirportFragment fragment = ChooseAirportFragment.newInstance((ArrayList<Airport>) getIntent().getSerializableExtra("EXTRA_AIRPORT_LIST"));
		searchable = fragment;
		return fragment;
	}

	@Override
	public void onAirportSelected(Airport airport) {
		if (airport == null) {
			setResult(RESULT_CANCELED);
		} else {
			// The result is written into the launching intent and returned with it, so the caller
			// also gets back the EXTRA_SEARCH_TEXT and EXTRA_AIRPORT_LIST it sent.
			getIntent().putExtra("EXTRA_RESULT", airport);
			setResult(RESULT_OK, getIntent());
		}
		finish();
		// Set right after finish so that the shrink animation is used as the exit transition.
		overridePendingTransition(0, R.anim.abc_shrink_fade_out_from_bottom);
	}

	@Override
	public void onBackPressed() {
		// Back sets no result, so the caller receives the default RESULT_CANCELED; the same exit
		// animation is applied.
		super.onBackPressed();
		overridePendingTransition(0, R.anim.abc_shrink_fade_out_from_bottom);
	}

	@Override
	protected String getScreenTitle() {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean isModal() {
		return true;
	}
}
