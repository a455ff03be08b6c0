/*
 * Draws a list number in the leading margin of the first line of each paragraph, so a paragraph
 * wrapped over several lines still gets a single number. For each first line it counts how many
 * earlier lines are wraps, meaning lines not preceded by '\n', and subtracts that count from the
 * line index. For right-to-left text it draws ".N" right-aligned at the layout's width; otherwise
 * it draws "N." at x 0.
 */
package app.badge;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class NumberedLeadingMarginSpan implements LeadingMarginSpan {
    private int indent;
    // Number of wrapped (non-first) lines before the line being drawn, subtracted from the line number
    private int lineCounter = 0;

    public NumberedLeadingMarginSpan(int indent) {
        this.indent = indent;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return indent;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        if (first) {
            int lineNo = layout.getLineForOffset(start);
            lineCounter = 0;
            CharSequence all = layout.getText();
            for (int i = 1; i <= lineNo; i++) {
                if (all.charAt(layout.getLineStart(i) - 1) != '\n') {
                    lineCounter++;
                }
            }

            if (dir < 0) {
                // The paint is shared with text drawing, so its alignment is restored after the
                // margin number is drawn.
                Paint.Align preAlign = paint.getTextAlign();
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText("." + (lineNo + 1 - lineCounter), layout.getWidth(), baseline, paint);
                paint.setTextAlign(preAlign);
            } else {
                canvas.drawText((lineNo + 1 - lineCounter) + ".", 0, baseline, paint);
            }

        } else {
            // This running count is discarded, because the next first line recomputes it from
            // scratch.
            lineCounter++;
        }
    }
}
