/*
 * Navigation screen titled from R.string._navigation_blue_magazine_. It hosts a new
 * BlueMagazineGalleryFragment and inherits everything else from BaseNavigationActivity.
 */
package com.jalvalor.android.activity;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.BaseNavigationActivity;
import com.jalvalor.android.fragment.BlueMagazineGalleryFragment;

public class BlueMagazineGalleryActivity extends BaseNavigationActivity {
	@Override
	protected String getScreenTitle() {
		return getString(R.string._navigation_blue_magazine_);
	}

	@Override
	protected androidx.e.a.d createFragment() {
		return new BlueMagazineGalleryFragment();
	}

}
