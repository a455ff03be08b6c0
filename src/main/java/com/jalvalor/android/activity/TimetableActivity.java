/*
 * Hosts the timetable fragment; when that fragment submits a timetable request, a web view loading
 * the request's URL with its POST body is pushed and the navigation is closed.
 */
package com.jalvalor.android.activity;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.ContentActivity;
import com.jalvalor.android.api.WebRequests;
import com.jalvalor.android.fragment.TimetableFragment;
import com.jalvalor.android.fragment.WebViewFragment;

public class TimetableActivity extends ContentActivity implements TimetableFragment.Listener {

    @Override
    protected String getScreenTitle() {
        return getString(R.string._navigation_timetable_);
    }

    @Override
    protected androidx.e.a.d createMainFragment() {
        return new TimetableFragment();
    }

    @Override
    public void onTimetableRequest(WebRequests.TimetableRequest request) {
        pushFragment(WebViewFragment.forRequest(request.getUrl(), request.getPostBody()));
        closeNavigation();
    }

}
