/*
 * Dialog-styled screen around AirportSearchFragment that returns the airport the user picks.
 * Launch extras set the search relation, the initial text, sorting, multi-city mode and the title.
 * A picked airport comes back in EXTRA_RESULT with RESULT_OK; a null pick or closing the screen
 * gives RESULT_CANCELED. The dialog enter animation is applied in onCreate, and the exit animation
 * whenever the screen finishes or back is pressed.
 */
package com.jalvalor.android.booking;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.airports.AirportSearchFragment;
import app.core.DefaultBaseComponents;
import res.AnimRes;
import app.res.ColorRes;
import app.res.DrawableRes;

import com.jalvalor.android.booking.data.Airport;
import com.jalvalor.android.core.ui.DialogViewActivity;

import picker.AirportPickListener;

public class ChooseAirportActivity
    extends DialogViewActivity
    implements AirportPickListener {
    /**
     * Reset is treated the same as picking nothing, so the caller gets RESULT_CANCELED.
     */
    @Override
    public void resetNavigation() {
        onAirportSelected(null);
    }

    @Override
    protected void closeActivity() {
        // The cancel result still carries the launch intent with its extras.
        setResult(Activity.RESULT_CANCELED, getIntent());
        super.closeActivity();
    }

    @Override
    protected Fragment createFragment() {
        // Missing string extras reach the fragment as null, and missing flags as false.
        return
            AirportSearchFragment.newInstance(
                getIntent().getStringExtra("EXTRA_AIRPORT_RELATION"),
                getIntent().getStringExtra("EXTRA_SEARCH_TEXT"),
                getIntent().getBooleanExtra("EXTRA_SORTED", false),
                getIntent().getBooleanExtra("EXTRA_IS_MULTI_CITY", false)
            );
    }

    @Override
    public void onAirportSelected(Airport airport) {
        if (airport == null) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            // The airport is written into the launch intent, so the caller gets back its own
            // extras along with the result.
            getIntent().putExtra("EXTRA_RESULT", airport);
            setResult(Activity.RESULT_OK, getIntent());
        }

        hideKeyboard();
        finish();
        overridePendingTransition(0, AnimRes.dialog_exit);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, AnimRes.dialog_exit);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, AnimRes.dialog_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AnimRes.dialog_enter, 0);
    }

    @Override
    protected String getScreenTitle() {
        return getIntent().getStringExtra("EXTRA_TITLE");
    }

    @Override
    public Integer getToolbarBackgroundColor() {
        return ColorRes.dialog_toolbar_background;
    }

    @Override
    public Integer getToolbarStyleRes() {
        return DrawableRes.dialog_toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics are sent only when the caller passed EXTRA_IS_ORIGIN: true logs the origin
        // screen and false the destination screen.
        if (getIntent().hasExtra("EXTRA_IS_ORIGIN")) {
            if (getIntent().getBooleanExtra("EXTRA_IS_ORIGIN", false)) {
                DefaultBaseComponents
                    .INSTANCE
                    .getAnalytics()
                    .trackScreen("Book a flight - Origin airport")
                ;
            } else {
                DefaultBaseComponents
                    .INSTANCE
                    .getAnalytics()
                    .trackScreen("Book a flight - Destination airport")
                ;
            }
        }
    }
}
