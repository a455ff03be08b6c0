/*
 * Screen titled with the Blue Magazine string that shows the magazine gallery fragment as its only
 * content.
 */
package com.jalvalor.android.bluemagazine;

import androidx.fragment.app.Fragment;

import app.base.WebBaseActivity;
import app.magazine.gallery.BlueMagazineGalleryFragment;
import app.res.StringIds;

public class BlueMagazineGalleryActivity extends WebBaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(StringIds.blue_magazine_title);
    }

    @Override
    protected Fragment createFragment() {
        return new BlueMagazineGalleryFragment();
    }

}
