package com.jalvalor.android.activity;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.FragmentHostActivity;
import com.jalvalor.android.fragment.LoginFragment;

/**
 * Hosts a LoginFragment as its main fragment under the _my_aegean_login_ title; MyBookingsActivity
 * opens it through openActivity.
 */
public class MyAegeanLoginActivity extends FragmentHostActivity {
    @Override
    protected String getScreenTitle() {
        return getString(R.string._my_aegean_login_);
    }

    @Override
    protected androidx.e.a.d createMainFragment() {
            return new LoginFragment();
    }
}
