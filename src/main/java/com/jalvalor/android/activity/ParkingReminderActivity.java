package com.jalvalor.android.activity;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.FragmentHostActivity;
import com.jalvalor.android.fragment.ParkingReminderFragment;

/**
 * Hosts a ParkingReminderFragment as its main fragment under the _navigation_parking_reminder_
 * title; everything else is inherited from FragmentHostActivity.
 */
public class ParkingReminderActivity extends FragmentHostActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string._navigation_parking_reminder_);
    }

    @Override
    protected androidx.e.a.d createMainFragment() {
        return new ParkingReminderFragment();
    }

}
