package app.home

import android.util.TypedValue
import androidx.core.widget.NestedScrollView

/**
 * Reports the scroll position of a [NestedScrollView] as a fraction of its scroll range.
 */
public class ScrollProgressBinder(private val minDP: Float) {

	public fun bind(scrollView: NestedScrollView, onUpdate: (Float) -> Unit) {
		var scrollViewHeight = 0

		// minDP in pixels; e.g. 10 dp at density 2.0 gives 20 px.
		val scrollThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minDP, scrollView.resources.displayMetrics)

		var scrollProgress = 0f

		val scrollListener =
			NestedScrollView.OnScrollChangeListener {
					obj: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
				scrollViewHeight = obj.getChildAt(0).height - obj.height

				// Progress is only reported when the scroll range exceeds the threshold
				if (scrollViewHeight > scrollThreshold) {
					// Clamps scrollY into 0..range; e.g. range 800 and scrollY 1000 give 800, so
					// progress is 1.0.
					scrollProgress = 0f.coerceAtLeast(scrollY.coerceAtMost(scrollViewHeight).toFloat())

					onUpdate(scrollProgress / scrollViewHeight)
				}
			}
		// Replaces any scroll listener previously set on this view.
		scrollView.setOnScrollChangeListener(scrollListener)
	}
}
