/*
 * Both fields hold style ids from R.style, not styleable attribute arrays.
 */
package res;

/**
 * Holds styleable resource ids the code reads, each taken from the generated R.
 */
public final class StyleableIds {
    public static int calendar_date_text = R.style.calendar_date_text;
    public static int calendar_title_text = R.style.calendar_title_text;
}
