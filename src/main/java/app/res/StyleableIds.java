package app.res;

/**
 * Holds styleable resource ids the code reads, each taken from the generated R.
 */
public final class StyleableIds {
    /**
     * R is written out as app.res.R throughout, because the field named R below would hide the
     * class in a plain R.styleable reference.
     */
    public static int[] AirportPickerWidget = app.res.R.styleable.AirportPickerWidget;
    public static int AirportPickerWidget_direction = app.res.R.styleable.AirportPickerWidget_direction;
    public static int[] B = app.res.R.styleable.CustomTextInputLayout2;
    public static int C = app.res.R.styleable.CustomTextInputLayout2_android_text;
    public static int D = app.res.R.styleable.CustomTextInputLayout2_android_inputType;
    public static int[] DotIndicatorLayout = app.res.R.styleable.DotIndicatorLayout;
    public static int DotIndicatorLayout_indicatorsCount = app.res.R.styleable.DotIndicatorLayout_indicatorsCount;
    public static int E = app.res.R.styleable.CustomTextInputLayout2_android_textAppearance;
    public static int F = app.res.R.styleable.CustomTextInputLayout2_android_paddingBottom;
    public static int G = app.res.R.styleable.CustomTextInputLayout2_android_paddingStart;
    public static int H = app.res.R.styleable.CustomTextInputLayout2_android_editable;
    public static int I = app.res.R.styleable.CustomTextInputLayout2_inputStyle;
    public static int[] L = app.res.R.styleable.NumberPicker;
    public static int M = app.res.R.styleable.NumberPicker_label;
    public static int N = app.res.R.styleable.NumberPicker_layout;
    public static int O = app.res.R.styleable.NumberPicker_sublabel;
    public static int[] P = app.res.R.styleable.TabTextView;
    public static int Q = app.res.R.styleable.TabTextView_defaultTextAppearance;
    public static int R = app.res.R.styleable.TabTextView_selectedTextAppearance;
}
