/*
 * Stand-in for the ShadowLayout view library (net.orandja.shadowlayout), which no registry here serves. A plain
 * FrameLayout that hosts its child; it draws no shadow.
 */
package net.orandja.shadowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
