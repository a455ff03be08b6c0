/*
 * Shows the boarding-pass list and, in split view, the selected pass beside it. Intent extras
 * drive one-off actions: "show_added_toast" shows a confirmation toast,
 * "show_first_visible_flight" picks the repository's first visible flight instead of the list's
 * selection, and "show_boarding_pass" opens the pass outside split view. Each extra is removed
 * after use so a later resume does not repeat it, and onNewIntent replaces the intent so onResume
 * sees the new extras.
 */
package com.jalvalor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.SplitViewActivity;
import com.jalvalor.android.data.MBPDao;
import com.jalvalor.android.fragment.BoardingPassFragment;
import com.jalvalor.android.fragment.BoardingPassListFragment;
import com.jalvalor.android.ui.InfoDialog;
import com.jalvalor.android.util.BoardingPassRepository;

public class MBPActivity extends SplitViewActivity implements BoardingPassListFragment.Listener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("show_added_toast")) {
            Toast.makeText(MBPActivity.this, getString(R.string._mbp_download_confirmation_), Toast.LENGTH_LONG).show();
            getIntent().removeExtra("show_added_toast");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent().hasExtra("show_added_toast")) {
            Toast.makeText(MBPActivity.this, getString(R.string._mbp_download_confirmation_), Toast.LENGTH_LONG).show();
            getIntent().removeExtra("show_added_toast");
        }
        // The list is refreshed for each new intent, which Android delivers before onResume
        // handles its extras.
        androidx.e.a.d fragment = getSupportFragmentManager().a(R.id.main_fragment);
        if (fragment != null && fragment instanceof BoardingPassListFragment) {
            ((BoardingPassListFragment)fragment).refresh();
        }
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string._navigation_boarding_pass_);
    }

    @Override
    protected androidx.e.a.d createMainFragment() {
        return BoardingPassListFragment.newInstance();
    }

    @Override
    protected androidx.e.a.d createSecondaryFragment() {
        // No secondary pane is created up front; onResume fills it once a flight is known.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        androidx.e.a.d fragment = getSupportFragmentManager().a(R.id.main_fragment);
        if (fragment != null && fragment instanceof BoardingPassListFragment) {
            MBPDao.Flight flight;
            if (getIntent().getBooleanExtra("show_first_visible_flight", false)) {
                flight = BoardingPassRepository.getInstance().getFirstVisibleFlight();
            } else {
                flight = ((BoardingPassListFragment) fragment).getSelectedFlight();
            }
            // A null flight shows nothing, but the extras below are still removed.
            if (flight != null) {
                // In split view the pass is always shown beside the list, with the list in choice
                // mode 1 and the flight highlighted. Outside split view it opens only when
                // "show_boarding_pass" was set, so an ordinary resume stays on the list.
                if (isSplitView()) {
                    BoardingPassListFragment mbpFragment = (BoardingPassListFragment) fragment;
                    mbpFragment.setChoiceMode(1);
                    showSecondaryFragment(BoardingPassFragment.newInstance(flight));
                    mbpFragment.highlightSelectedFlight();
                } else if (getIntent().getBooleanExtra("show_boarding_pass", false)) {
                    openFragment(BoardingPassFragment.newInstance(flight), R.string._navigation_boarding_pass_);
                }
            }
            getIntent().removeExtra("show_boarding_pass");
            getIntent().removeExtra("show_first_visible_flight");
        }
    }

    @Override
    public void onFlightSelected(MBPDao.Flight flight, boolean fromMyFlights) {
        if (fromMyFlights || isSplitView()) {
            if (flight != null) {
                openFragment(BoardingPassFragment.newInstance(flight), R.string._navigation_boarding_pass_);
            } else {
                // No flight to show, so remove the secondary fragment
                androidx.e.a.d fragment = getSupportFragmentManager().a(R.id.secondary_fragment);
                if (fragment != null) {
                    getSupportFragmentManager().a().a(fragment).d();
                }
            }
        }
    }

    @Override
    public void onCheckInRequested() {
        tracker.track(InfoDialog.Event.CheckIn);
    }

    @Override
    public void onSplitViewToggled(boolean isGrowOrShrink) {
        // Only in split view: growing shows the secondary pane and divider and sets the main pane
        // to main_fragment_splitview_width, while shrinking hides them and sets it to
        // home_stage_width.
        if (isSplitView()) {
            View secondaryView = findViewById(R.id.secondary_fragment);
            View mainView = findViewById(R.id.main_fragment);
            View dividerView = findViewById(R.id.splitview_divider);
            if (isGrowOrShrink) {
                secondaryView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params;
                params = mainView.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.main_fragment_splitview_width);
                mainView.setLayoutParams(params);
            } else {
                secondaryView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                ViewGroup.LayoutParams params;
                params = mainView.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.home_stage_width);
                mainView.setLayoutParams(params);
            }
        }
    }

}
