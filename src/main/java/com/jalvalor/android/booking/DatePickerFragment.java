/*
 * Shows a month calendar for picking one date or a depart and return range, shows the picks in two
 * text fields and reveals a confirm sheet once the choice is complete. newInstance stores the type
 * and dates as arguments. onCreateView reads them back, widens and caps the bounds through
 * applyInitialDates, finds the views and calls setupCalendar. Each tap on the calendar passes the
 * whole selection to onDatesSelected, which sets the dates and then updates which field is
 * highlighted and whether the sheet is open. Confirm gives the current dates to the listener: the
 * one passed to newInstance, or else a host that implements DatesListener.
 */
package com.jalvalor.android.booking;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import decorators.CalendarDecorator;
import app.core.CollectionUtils;
import app.core.DefaultBaseComponents;
import app.core.LocaleManager;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.ColorResourceIds;
import app.res.DimenResourceIds;
import app.res.StringIds;
import res.StyleableIds;

import com.jalvalor.android.view.CustomTextInputLayout2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarRowView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatePickerFragment extends Fragment {
    private CalendarPickerView calendarView;
    private CalendarRowView weekdayRow;

    private CustomTextInputLayout2 departLayout;
    private CustomTextInputLayout2 returnLayout;
    private BottomSheetBehavior<LinearLayout> bottomSheet;

    /**
     * Stays null when neither newInstance nor onAttach supplied one, and confirm then does
     * nothing.
     */
    private DatesListener listener;
    private DatePickerType pickerType;

    /**
     * The current picks; null means that date has not been chosen yet.
     */
    private Date departDate;
    private Date returnDate;

    /**
     * After applyInitialDates these hold the calendar's bounds; when there are no arguments they
     * stay null and the getters supply defaults.
     */
    private Date minDate;
    private Date maxDate;

    /**
     * Two-digit day, short month name and four-digit year, with month names in the device default
     * locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    /**
     * Lowers the bound to the earliest of the given minimum (or now), depart and return, so
     * preselected dates are never before the range start. Example: with no minimum and depart
     * three days ago, minDate becomes that depart date. The upper bound becomes the earlier of the
     * given maximum and 361 days from now.
     */
    private void applyInitialDates() {
        minDate = chooseDate(getMinDate(), chooseDate(departDate, returnDate));
        maxDate = chooseDate(defaultMaxDate(), maxDate);
    }

    /**
     * Computed again at each call, so the value moves with the current time.
     */
    private Date defaultMaxDate() {
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.DATE, 361);
        return calendar.getTime();
    }

    private Date getMaxDate() {
        return maxDate == null ? defaultMaxDate() : maxDate;
    }

    private Date getMinDate() {
        return minDate == null ? new Date() : minDate;
    }

    private void applyDateTypeface() {
        Context context = getContext();

        if (context == null) {
            return;
        }

        TypedArray styledAttributes =
            context
            .obtainStyledAttributes(
                StyleableIds.calendar_date_text,
                new int[] {AttrRes.fontFamily}
            );
        int typefaceResourceId = styledAttributes.getResourceId(0, 0);

        if (typefaceResourceId != 0) {
            ResourcesCompat
                .getFont(
                    context,
                    typefaceResourceId,
                    new ResourcesCompat.FontCallback() {
                        @Override
                        public void onFontRetrievalFailed(int reason) {
                        }

                        @Override
                        public void onFontRetrieved(Typeface typeface) {
                            calendarView.setDateTypeface(typeface);
                        }
                    },
                    new Handler(
                        Looper.getMainLooper()
                    )
                );
        }

        styledAttributes.recycle();
    }

    /**
     * Same steps as applyTitleTypeface's sibling for dates, but with the title style, applied to
     * the month titles.
     */
    private void applyTitleTypeface() {
        Context context = getContext();

        if (context == null) {
            return;
        }

        TypedArray styledAttributes =
            context
            .obtainStyledAttributes(
                StyleableIds.calendar_title_text,
                new int[] {AttrRes.fontFamily}
            );
        int typefaceResourceId = styledAttributes.getResourceId(0, 0);

        if (typefaceResourceId != 0) {
            ResourcesCompat
                .getFont(
                    context,
                    typefaceResourceId,
                    new ResourcesCompat.FontCallback() {
                        @Override
                        public void onFontRetrievalFailed(int reason) {
                        }

                        @Override
                        public void onFontRetrieved(Typeface typeface) {
                            calendarView.setTitleTypeface(typeface);
                        }
                    },
                    new Handler(
                        Looper.getMainLooper()
                    )
                );
        }

        styledAttributes.recycle();
    }

    /**
     * The string must hold at least seven comma-separated labels, and the row must have seven
     * TextView children. With right-to-left layout the order is reversed, so child 0 gets label 6.
     */
    private void setWeekdayLabels() {
        String[] labels = getString(StringIds.weekday_labels).split(",");
        boolean isRtl =
            getResources()
            .getConfiguration()
            .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        for (int i = 0; i < 7; ++i) {
            ((TextView) weekdayRow
                    .getChildAt(i))
                    .setText(labels[isRtl ? 6 - i : i])
            ;
        }
    }

    /**
     * The clicked view is not used; the dates come from the fields.
     */
    private void onConfirmClicked(View view) {
        if (listener != null) {
            listener.onDatesChosen(departDate, returnDate);
        }
    }

    /**
     * Returns the earlier of two dates, ignoring null. Example: with a on the 10th and b on the
     * 8th, a is not before b, so b is returned; with a null it returns b, and with b null it
     * returns a.
     */
    private Date chooseDate(Date a, Date b) {
        return a == null || (b != null && !a.before(b)) ? b : a;
    }

    public static Fragment newInstance(
        DatePickerType pickerType,
        Date departDate,
        Date returnDate,
        Date minDate,
        Date maxDate,
        DatesListener listener
    ) {
        // Null dates are left out of the bundle; reading them later gives null, the same as a date
        // that was never passed.
        Bundle arguments = new Bundle();

        arguments.putSerializable("key_date_picker_type", pickerType);
        if (departDate != null) {
            arguments.putSerializable("key_depart_date", departDate);
        }
        if (returnDate != null) {
            arguments.putSerializable("key_return_date", returnDate);
        }
        if (minDate != null) {
            arguments.putSerializable("key_min_date", minDate);
        }
        if (maxDate != null) {
            arguments.putSerializable("key_max_date", maxDate);
        }

        DatePickerFragment datePickerFragment = new DatePickerFragment();

        // The listener is kept on the field only and the bundle carries just the type and dates; a
        // fragment the framework rebuilds from the bundle takes its host as listener (onAttach).
        datePickerFragment.listener = listener;
        datePickerFragment.setArguments(arguments);
        return datePickerFragment;
    }

    /**
     * The first selected date always becomes depart. With several dates the last one becomes
     * return. In range mode a single tap that is not before the previous depart, with no return set
     * yet, makes a same-day trip; any other single tap clears return. An empty list clears both.
     */
    private void onDatesSelected(List<Date> dates) {
        boolean departSelected = false;

        if (!CollectionUtils.isEmpty(dates)) {
            // Computed before setDepartDate, because it compares the tap with the depart date that
            // was set before it.
            departSelected = departDate != null && !dates.get(0).before(departDate);
            setDepartDate(dates.get(0));
            if (dates.size() > 1) {
                setReturnDate(dates.get(dates.size() - 1));
            } else {
                if (departSelected && returnDate == null && !DatePickerType.SingleDate.equals(pickerType)) {
                    setReturnDate(dates.get(0));
                } else {
                    setReturnDate(null);
                }
            }
        } else {
            setDepartDate(null);
            setReturnDate(null);
        }

        // Highlight and sheet state are updated after both dates are set, since both depend on
        // them.
        updateFieldSelection();
        updateSheetState();
    }

    /**
     * Every change goes through these setters, so the field and its text field never disagree.
     */
    private void setDepartDate(Date departDate) {
        this.departDate = departDate;
        showDate(departLayout, departDate);
    }

    private void setReturnDate(Date returnDate) {
        this.returnDate = returnDate;
        showDate(returnLayout, returnDate);
    }

    /**
     * A null date clears the text.
     */
    private void showDate(CustomTextInputLayout2 layout, Date date) {
        if (date != null) {
            layout.setText(dateFormat.format(date));
        } else {
            layout.setText("");
        }
    }

    /**
     * Range mode uses RANGE selection and every other type uses SINGLE, between getMinDate and
     * getMaxDate. Depart and return are both preselected only in range mode with a return date;
     * otherwise only depart is, and nothing is when depart is null. The font and weekday labels
     * are applied after init.
     */
    private void setupCalendar(Date departDate, Date returnDate) {
        CalendarPickerView.SelectionMode selectionMode =
            DatePickerType.DateRange.equals(pickerType) ?
                CalendarPickerView.SelectionMode.RANGE :
                CalendarPickerView.SelectionMode.SINGLE;
        CalendarPickerView.FluentInitializer pickerViewInitializer =
            calendarView
            .init(
                getMinDate(),
                getMaxDate(),
                LocaleManager
                .requireInstance()
                .getSelectedLanguage()
                .toLocale("GR")
            )
            .inMode(selectionMode);

        applyDateTypeface();
        applyTitleTypeface();
        setWeekdayLabels();

        if (departDate != null) {
            pickerViewInitializer
                .withSelectedDates(
                    DatePickerType.DateRange.equals(pickerType) && returnDate != null ?
                        Arrays.asList(departDate, returnDate) :
                        Collections.singletonList(departDate)
                );
        }
        calendarView
            .setDecorators(
                Collections
                .singletonList(
                    new CalendarDecorator(
                        getResources().getColor(ColorRes.calendar_selected),
                        getResources().getColor(ColorRes.calendar_in_range),
                        getResources().getColor(ColorRes.calendar_disabled),
                        getResources().getColor(ColorRes.calendar_selected)
                    )
                )
            );
        // Each tap re-reads the whole selection and then logs the analytics screen for the new
        // state; unselect events are ignored.
        calendarView.setOnDateSelectedListener(
            new CalendarPickerView.OnDateSelectedListener() {
                @Override
                public void onDateSelected(Date date) {
                    onDatesSelected(calendarView.getSelectedDates());
                    trackSelection();
                }

                @Override
                public void onDateUnselected(Date date) {
                }
            }
        );
    }

    /**
     * The depart field is highlighted even when it has no date.
     */
    private void showDepartDate(Date departDate) {
        if (departDate != null) {
            showDate(departLayout, departDate);
        }
        departLayout.setSelected(true);
    }

    /**
     * Single-date mode hides the return field entirely.
     */
    private void updateReturnField(Date returnDate) {
        if (DatePickerType.SingleDate.equals(pickerType)) {
            returnLayout.setVisibility(View.GONE);
        } else {
            returnLayout.setVisibility(View.VISIBLE);
            if (returnDate != null) {
                showDate(returnLayout, returnDate);
            }
        }
    }

    /**
     * In round-trip mode the screen name depends only on depart: null logs "Departure date" and
     * non-null logs "Return date", whatever the return date is.
     */
    private void trackSelection() {
        if (pickerType == DatePickerType.SingleDate) {
            DefaultBaseComponents
                .INSTANCE
                .getAnalytics()
                .trackScreen("Book a flight - One way - Departure date")
            ;
        } else {
            if (departDate == null && returnDate == null) {
                DefaultBaseComponents
                    .INSTANCE
                    .getAnalytics()
                    .trackScreen("Book a flight - Roundtrip - Departure date")
                ;
            }

            if (departDate != null && returnDate == null) {
                DefaultBaseComponents
                    .INSTANCE
                    .getAnalytics()
                    .trackScreen("Book a flight - Roundtrip - Return date")
                ;
            }

            if (departDate == null && returnDate != null) {
                DefaultBaseComponents
                    .INSTANCE
                    .getAnalytics()
                    .trackScreen("Book a flight - Roundtrip - Departure date")
                ;
            }

            if (departDate != null && returnDate != null) {
                DefaultBaseComponents
                    .INSTANCE
                    .getAnalytics()
                    .trackScreen("Book a flight - Roundtrip - Return date")
                ;
            }
        }
    }

    /**
     * The sheet with the confirm button opens only when the choice is complete: depart alone in
     * single mode, or both dates in range mode. Otherwise it is hidden.
     */
    private void updateSheetState() {
        if (DatePickerType.SingleDate.equals(pickerType)) {
            if (departDate != null) {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } else {
            if (departDate != null && returnDate != null) {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
    }

    /**
     * Highlights the field the next tap will fill: once depart is set in range mode, the return
     * field.
     */
    private void updateFieldSelection() {
        if (departDate != null) {
            if (DatePickerType.SingleDate.equals(pickerType)) {
                departLayout.setSelected(true);
                returnLayout.setSelected(false);
            } else {
                departLayout.setSelected(false);
                returnLayout.setSelected(true);
            }
        } else {
            departLayout.setSelected(true);
            returnLayout.setSelected(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle arguments = getArguments();

        // Bounds must be fixed before setupCalendar reads them. Without arguments the picker is
        // single-date with no dates, from now to 361 days ahead.
        if (arguments != null) {
            pickerType = (DatePickerType) arguments.getSerializable("key_date_picker_type");
            departDate = (Date) arguments.getSerializable("key_depart_date");
            returnDate = (Date) arguments.getSerializable("key_return_date");
            minDate = (Date) arguments.getSerializable("key_min_date");
            maxDate = (Date) arguments.getSerializable("key_max_date");
            applyInitialDates();
        } else {
            pickerType = DatePickerType.SingleDate;
        }

        View view = inflater.inflate(DimenResourceIds.fragment_date_picker, container, false);

        calendarView = view.findViewById(ColorResourceIds.calendar_view);
        weekdayRow = view.findViewById(ColorResourceIds.weekday_row);

        departLayout = view.findViewById(ColorResourceIds.depart_date_field);
        returnLayout = view.findViewById(ColorResourceIds.return_date_field);

        weekdayRow.setIsHeaderRow(true);

        bottomSheet =
            BottomSheetBehavior.from(
                (LinearLayout) view.findViewById(ColorResourceIds.bottom_sheet)
            );
        bottomSheet.addBottomSheetCallback(
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // dragging is not allowed, the sheet snaps back open
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        DatePickerFragment.this
                            .bottomSheet
                            .setState(BottomSheetBehavior.STATE_EXPANDED)
                        ;
                    }
                }
            }
        );

        view.findViewById(ColorResourceIds.confirm_button)
            .setOnClickListener(
                v -> onConfirmClicked(v)
            )
        ;
        // Views must be found before these calls. The fields are filled before the calendar is set
        // up, and highlight and sheet state come last.
        showDepartDate(departDate);
        updateReturnField(returnDate);
        setupCalendar(departDate, returnDate);
        updateFieldSelection();
        updateSheetState();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener passed to newInstance is kept; the host is used only when none was passed.
        if (listener == null && context instanceof DatesListener) {
            listener = (DatesListener) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen for the state the picker resumes with.
        trackSelection();
    }

    public interface DatesListener {
        void onDatesChosen(Date departDate, Date returnDate);
    }

    /**
     * SingleDate hides the return field and lets one day be selected; DateRange selects depart and
     * return.
     */
    public enum DatePickerType {
        SingleDate,
        DateRange
    }
}
