/*
 * Applies a given Typeface to both drawing and measuring, so the measured widths match the
 * rendered glyphs.
 */
package app.core

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
  override fun updateDrawState(paint: TextPaint?) {
    paint?.typeface = this.typeface
  }

  override fun updateMeasureState(textPaint: TextPaint) {
    textPaint.typeface = this.typeface
  }
}
