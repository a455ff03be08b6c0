package app.res;

/**
 * Holds drawable resource ids the code reads, each taken from the generated R.
 */
public final class Drawables {
    /**
     * Exposes the numbered condition icon drawables. The numbers have gaps: 1 to 15, 20 to 26, and
     * 50. Any code that turns a number into one of these fields must cover the missing numbers.
     * The fields are listed in string order (1, 10, 11 … 2, 20), not in numeric order.
     */
    public static int conditionIcon1 = R.drawable.condition_icon1;
    public static int conditionIcon10 = R.drawable.condition_icon10;
    public static int conditionIcon11 = R.drawable.condition_icon11;
    public static int conditionIcon12 = R.drawable.condition_icon12;
    public static int conditionIcon13 = R.drawable.condition_icon13;
    public static int conditionIcon14 = R.drawable.condition_icon14;
    public static int conditionIcon15 = R.drawable.condition_icon15;
    public static int conditionIcon2 = R.drawable.condition_icon2;
    /**
     * No fields exist for 16 to 19; the numbers jump from 15 to 20.
     */
    public static int conditionIcon20 = R.drawable.condition_icon20;
    public static int conditionIcon21 = R.drawable.condition_icon21;
    public static int conditionIcon22 = R.drawable.condition_icon22;
    public static int conditionIcon23 = R.drawable.condition_icon23;
    public static int conditionIcon24 = R.drawable.condition_icon24;
    public static int conditionIcon25 = R.drawable.condition_icon25;
    public static int conditionIcon26 = R.drawable.condition_icon26;
    public static int conditionIcon3 = R.drawable.condition_icon3;
    public static int conditionIcon4 = R.drawable.condition_icon4;
    public static int conditionIcon5 = R.drawable.condition_icon5;
    /**
     * The only icon above 26.
     */
    public static int conditionIcon50 = R.drawable.condition_icon50;
    public static int conditionIcon6 = R.drawable.condition_icon6;
    public static int conditionIcon7 = R.drawable.condition_icon7;
    public static int conditionIcon8 = R.drawable.condition_icon8;
    public static int conditionIcon9 = R.drawable.condition_icon9;
}
