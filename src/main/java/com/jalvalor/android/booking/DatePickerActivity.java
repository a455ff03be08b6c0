/*
 * Hosts DatePickerFragment as a dialog-styled screen that is started for result from a fragment.
 * The static starters put the picker type and the dates into the intent, and onCreate copies them
 * into fields that createFragment passes on. A confirmed choice returns RESULT_OK with the dates
 * under separate result keys in the same intent. Closing returns RESULT_CANCELED.
 */
package com.jalvalor.android.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.StringIds;

import com.jalvalor.android.booking.DatePickerFragment.DatePickerType;
import com.jalvalor.android.core.ui.DialogViewActivity;

import java.util.Date;

public class DatePickerActivity extends DialogViewActivity implements DatePickerFragment.DatesListener {
    /**
     * Copies of the launch extras; each one is null when the starter did not set it.
     */
    private DatePickerType pickerType;
    private Date departDate;
    private Date returnDate;
    private Date minDate;
    private Date maxDate;

    /**
     * Reuses the launch intent, so the input extras also travel back. The second date is null in
     * single-date mode.
     */
    private void onDatesPicked(Date picked1, Date picked2) {
        getIntent().putExtra("extra_selected_departure_date", picked1);
        getIntent().putExtra("extra_selected_return_date", picked2);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * The picker the framework rebuilds after a turn or a restart hands its dates here.
     */
    @Override
    public void onDatesChosen(Date departDate, Date returnDate) {
        onDatesPicked(departDate, returnDate);
    }

    /**
     * The result reaches the given fragment's onActivityResult under requestCode.
     */
    public static void startDateRange(
        Fragment fragment,
        Date departDate,
        Date returnDate,
        Date minDate,
        int requestCode
    ) {
        Intent intent = new Intent(fragment.getContext(), DatePickerActivity.class);

        intent.putExtra("key_date_picker_type", DatePickerType.DateRange);
        intent.putExtra("key_depart_date", departDate);
        intent.putExtra("key_return_date", returnDate);
        intent.putExtra("key_min_date", minDate);

        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * No return or max extra is set, so those fields stay null and the fragment uses its default
     * upper bound.
     */
    public static void startSingleDate(
        Fragment fragment,
        Date departDate,
        Date minDate,
        int requestCode
    ) {
        Intent intent = new Intent(fragment.getContext(), DatePickerActivity.class);

        intent.putExtra("key_date_picker_type", DatePickerType.SingleDate);
        intent.putExtra("key_depart_date", departDate);
        intent.putExtra("key_min_date", minDate);

        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The fragment uses the earlier of this maxDate and its default of 361 days from now.
     */
    public static void startSingleDateWithMax(
        Fragment fragment,
        Date departDate,
        Date minDate,
        Date maxDate,
        int requestCode
    ) {
        Intent intent = new Intent(fragment.getContext(), DatePickerActivity.class);

        intent.putExtra("key_date_picker_type", DatePickerType.SingleDate);
        intent.putExtra("key_depart_date", departDate);
        intent.putExtra("key_min_date", minDate);
        intent.putExtra("key_max_date", maxDate);

        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void closeActivity() {
        setResult(Activity.RESULT_CANCELED, getIntent());
        super.closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // extras are read before super.onCreate, which builds the fragment from them
        pickerType = (DatePickerType) getIntent().getSerializableExtra("key_date_picker_type");
        departDate = (Date) getIntent().getSerializableExtra("key_depart_date");
        returnDate = (Date) getIntent().getSerializableExtra("key_return_date");
        minDate = (Date) getIntent().getSerializableExtra("key_min_date");
        maxDate = (Date) getIntent().getSerializableExtra("key_max_date");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getScreenTitle() {
        return getString(StringIds.date_picker_title);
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
    protected Fragment createFragment() {
        // The lambda sends the fragment's confirmation straight to onDatesPicked.
        return DatePickerFragment.newInstance(
            pickerType,
            departDate,
            returnDate,
            minDate,
            maxDate,
            (picked1, picked2) -> onDatesPicked(picked1, picked2)
        );
    }
}
