/*
 * Image view whose height is always 70% of the width it is given.
 */
package com.jalvalor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FixedRatioImageView extends ImageView {
    public FixedRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int i = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored and the result is truncated; for example, a width of 300
        // gives a height of 210.
        setMeasuredDimension(i, (int) (i * 0.7));
    }
}
