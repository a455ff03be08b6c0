/*
 * Draws a base drawable and, when the count is positive, a filled rounded-rectangle badge with the
 * count text over it. Every badge measure is a fraction of the drawable's own bounds. The badge
 * rectangle and text bounds are cached fields: updateTextLayout recomputes them whenever the
 * bounds change or setCount changes a positive count, and draw only reads them. A badge appears
 * only after setCount has given a positive count while the bounds are non-empty.
 */
package app.badge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.core.content.res.ResourcesCompat;

import app.res.R;

public class BadgeDrawable extends Drawable {
    /**
     * Badge rectangle in canvas coordinates. It is distinct from the Rect parameters named bounds,
     * which are the whole drawable's bounds.
     */
    private final RectF bounds;
    private final Paint backgroundPaint;
    private final TextPaint textPaint;
    private final Drawable baseDrawable;
    private final float cornerRadiusFraction;
    private final float textOffsetFraction;
    private final float maxWidthFraction;
    private final float minWidthFraction;
    private final float horizontalOffsetFraction;
    private final float verticalPositionFraction;
    private final float textSizeFraction;
    private final int maxDigits;
    private final boolean rightAligned;
    private int count;
    private String text;
    private Rect textBounds;

    public BadgeDrawable(Drawable baseDrawable, float horizontalOffsetFraction, float verticalPositionFraction,
                         float textOffsetFraction, float minWidthFraction, float maxWidthFraction, float cornerRadiusFraction,
                         Typeface typeface, float textSizeFraction, int textColor, int backgroundColor, int maxDigits, boolean rightAligned) {
        bounds = new RectF();
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
        textBounds = new Rect();
        this.baseDrawable = baseDrawable;
        this.cornerRadiusFraction = cornerRadiusFraction;
        this.textOffsetFraction = textOffsetFraction;
        this.maxWidthFraction = maxWidthFraction;
        this.minWidthFraction = minWidthFraction;
        this.horizontalOffsetFraction = horizontalOffsetFraction;
        this.verticalPositionFraction = verticalPositionFraction;
        this.textSizeFraction = textSizeFraction;
        this.rightAligned = rightAligned;
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        this.maxDigits = maxDigits;
        // The check runs after all fields are assigned, so an invalid maxDigits still throws
        // before the object can be used.
        if (maxDigits < 1) {
            throw new IllegalArgumentException("maxDigits must be at least 1");
        }
    }

    /**
     * Builds a badge from app resources. With maxDigits 1, any count from 10 upward has more than
     * one digit. The last argument is true when the layout direction is 1, which is right-to-left
     * in Android's Configuration.
     */
    public static BadgeDrawable create(Context context) {
        Resources res = context.getResources();
        Typeface typeface = ResourcesCompat.getFont(context, R.font.avenirnextltproregular);

        BadgeDrawable badgeDrawable = new BadgeDrawable(
                res.getDrawable(R.drawable.ic_smallicon),
                0.1F,
                0.15F,
                0.4F,
                0.4F,
                0.4F,
                0.5F,
                typeface,
                0.25F,
                res.getColor(R.color.common_text),
                res.getColor(R.color.common_input_edit_text_left_border),
                1,
                context.getResources().getConfiguration().getLayoutDirection() == 1);
        return badgeDrawable;
    }

    private void updateTextLayout(Rect bounds) {
        // With no positive count, or with zero-size bounds, the previous badge rectangle and text
        // bounds are left unchanged. This also avoids measuring text that setCount has not yet
        // set.
        if (count > 0 && bounds.height() > 0 && bounds.width() > 0) {
            textPaint.setTextSize(fractionOfHeight(bounds, textSizeFraction));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            // Widen the badge for longer text, up to the maximum width
            int minWidth = fractionOfWidth(bounds, minWidthFraction);
            // Worked example for 100 px wide bounds and the 0.4 fractions: minWidth is 40, padding
            // is (int)(100*0.12)=12 and maxWidth is 40. A 30 px wide text exceeds 40-12=28, so the
            // width becomes min(40, 30+12)=40.
            int padding = fractionOfWidth(bounds, minWidthFraction * 0.3F);
            int maxWidth = fractionOfWidth(bounds, maxWidthFraction);
            if (textBounds.width() > minWidth - padding) {
                minWidth = Math.min(maxWidth, textBounds.width() + padding);
            }

            // When rightAligned is true, the badge's left edge sits horizontalOffsetFraction of
            // the width in from the left. Otherwise its right edge sits that far in from the right
            // edge. For a 100 px width and 0.1, the left edge is 10, or 90-40=50.
            float left = bounds.left + (rightAligned
                    ? fractionOfWidth(bounds, horizontalOffsetFraction)
                    : (fractionOfWidth(bounds, 1 - horizontalOffsetFraction) - minWidth));
            // The badge spans from verticalPositionFraction to
            // verticalPositionFraction+textOffsetFraction of the height. With 0.15 and 0.4 on 100
            // px, it runs from 15 to 55.
            this.bounds.set(left, bounds.top + fractionOfHeight(bounds, verticalPositionFraction),
                    left + minWidth, bounds.top + fractionOfHeight(bounds, verticalPositionFraction + textOffsetFraction));
        }
    }

    private int fractionOfWidth(Rect bounds, float fraction) {
        return (int) (bounds.width() * fraction);
    }

    private int fractionOfHeight(Rect bounds, float fraction) {
        return (int) (bounds.height() * fraction);
    }

    /**
     * This acts only on a change. When the count falls to 0 or below, text and the badge rectangle
     * keep their old values, but draw skips them.
     */
    public void setCount(int count) {
        if (this.count != count) {
            this.count = count;
            if (count > 0) {
                text = Integer.toString(count);
                // Counts with more digits than allowed are shown as "9+"
                if (text.length() > maxDigits) {
                    text = "9+";
                }
                updateTextLayout(getBounds());
            }
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        baseDrawable.draw(canvas);
        if (count > 0) {
            // The corner radius comes from the whole drawable's width, not the badge's. A 0.5
            // fraction on 100 px gives 50.
            int radius = fractionOfWidth(getBounds(), cornerRadiusFraction);
            canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
            // textBounds is measured relative to the text origin and baseline. Subtracting its
            // left and bottom offsets centres the glyph box inside the badge rectangle.
            float x = bounds.left + (bounds.width() - textBounds.width()) * 0.5F - textBounds.left;
            float y = bounds.bottom - (bounds.height() - textBounds.height()) * 0.5F - textBounds.bottom;
            canvas.drawText(text, x, y, textPaint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return baseDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return baseDrawable.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return baseDrawable.getOpacity();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateTextLayout(bounds);
    }

    /**
     * Alpha is forwarded to the base drawable and the badge background paint.
     */
    @Override
    public void setAlpha(int alpha) {
        baseDrawable.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    /**
     * super.setBounds triggers onBoundsChange when the bounds differ. The base drawable is then
     * given the same bounds, so it fills the whole drawable under the badge.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        textPaint.setTextSize(fractionOfHeight(getBounds(), textSizeFraction));
        baseDrawable.setBounds(left, top, right, bottom);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        baseDrawable.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
    }
}
