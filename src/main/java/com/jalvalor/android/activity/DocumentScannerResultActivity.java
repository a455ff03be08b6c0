/*
 * Modal review screen. It passes all launching intent extras to DocumentScannerResultFragment,
 * shows no options menu and keeps the drawer locked closed.
 */
package com.jalvalor.android.activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.BaseFragmentActivity;
import com.jalvalor.android.fragment.DocumentScannerResultFragment;

public class DocumentScannerResultActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableUpNavigation();
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	protected String getScreenTitle() {
		return getString(R.string._jumio_data_review_);
	}

	@Override
	protected androidx.e.a.d createFragment() {
		return DocumentScannerResultFragment.newInstance(getIntent().getExtras());
	}

	@Override
	public void navigateBack() {
		// Leaving the review by back or up navigation always reports RESULT_CANCELED to the
		// caller.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	@Override
	public boolean isModal() {
		return true;

	}
}
