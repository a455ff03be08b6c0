/*
 * Styles one cell of a TimesSquare calendar each time decorate is called. Range interior days are
 * found through the range-middle drawable state. Selected cells without that state count as picked
 * ends. The background comes from picked, range or neither, and the text colour is chosen by
 * priority.
 */
package decorators;

import android.graphics.Color;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.R;

import java.util.Date;

/**
 * Colours the calendar cells: the picked days (a single day or the ends of a range) get the
 * selected background, the days between them the range background, days that cannot be picked
 * the disabled text colour, and today the today text colour.
 */
public class CalendarDecorator implements CalendarCellDecorator {
    private final int selectedColor;
    private final int rangeColor;
    private final int disabledColor;
    private final int todayColor;

    public CalendarDecorator(int selectedColor, int rangeColor, int disabledColor, int todayColor) {
        this.selectedColor = selectedColor;
        this.rangeColor = rangeColor;
        this.disabledColor = disabledColor;
        this.todayColor = todayColor;
    }

    @Override
    public void decorate(CalendarCellView cellView, Date date) {
        TextView day = cellView.getDayOfMonthTextView();
        // The range-middle attribute is only visible in the drawable state, so getDrawableState is
        // scanned for it.
        boolean inRange = hasState(cellView, R.attr.tsquare_state_range_middle);
        // Selected interior days also carry the middle state. Excluding them leaves only the ends
        // as picked. Example: for a range from the 3rd to the 6th, the 3rd and 6th are picked,
        // while the 4th and 5th get the range colour.
        boolean picked = cellView.isSelected() && !inRange;

        cellView.setBackgroundColor(picked ? selectedColor : inRange ? rangeColor : Color.TRANSPARENT);
        // Disabled colour wins over everything else, so a picked cell that cannot be selected, or
        // lies outside the month, still gets grey-style text.
        if (!cellView.isSelectable() || !cellView.isCurrentMonth()) {
            day.setTextColor(disabledColor);
        } else if (picked) {
            // White text is used on the selected background; today's colour is not applied to a
            // picked day.
            day.setTextColor(Color.WHITE);
        } else if (cellView.isToday()) {
            day.setTextColor(todayColor);
        } else {
            day.setTextColor(Color.BLACK);
        }
    }

    /**
     * Linear search over the cell's current state ids. It returns false for an empty state array.
     */
    private static boolean hasState(CalendarCellView cellView, int state) {
        for (int each : cellView.getDrawableState()) {
            if (each == state) {
                return true;
            }
        }
        return false;
    }
}
