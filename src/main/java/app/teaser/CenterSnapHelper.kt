/*
 * Snaps a RecyclerView so that a child's leading edge lines up with the start padding, not its
 * center. findSnapView picks the target child, and calculateDistanceToFinalSnap turns that child
 * into a scroll offset for each axis.
 */
package app.teaser

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class CenterSnapHelper : LinearSnapHelper() {

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2)

        // An axis the layout manager cannot scroll gets 0, so the snap only moves along the
        // scrolling axis.
        if (layoutManager.canScrollHorizontally()) out[0] = distanceFromCenter(targetView, OrientationHelper.createHorizontalHelper(layoutManager))
        else out[0] = 0

        if (layoutManager.canScrollVertically()) out[1] = distanceFromCenter(targetView, OrientationHelper.createVerticalHelper(layoutManager))
        else out[1] = 0

        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {

        // Only one axis is measured; a manager that scrolls both ways is treated as horizontal.
        val helper = if (layoutManager.canScrollHorizontally()) OrientationHelper.createHorizontalHelper(layoutManager)
        else OrientationHelper.createVerticalHelper(layoutManager)

        val childCount = layoutManager.childCount
        if (childCount == 0) return null

        // if we'are at the end of the list, return the last item
        val lastChild = layoutManager.getChildAt(childCount - 1)
        if (lastChild != null && layoutManager.getPosition(lastChild) == layoutManager.itemCount - 1 &&
            layoutManager.isViewPartiallyVisible(lastChild, true, false)) return lastChild

        // otherwise pick the child whose start is closest to the start padding
        var closestChild: View? = null
        val center = helper.startAfterPadding
        var absClosest = Int.MAX_VALUE

        for (i in 0 until childCount) {

            val child = layoutManager.getChildAt(i) ?: continue
            val childCenter = helper.getDecoratedStart(child)
            val absDistance = abs(childCenter - center)

            // The strict comparison keeps the earlier child on ties. With startAfterPadding 16 and
            // child starts -40 and 120, the distances are 56 and 104, so the first child wins.
            if (absDistance < absClosest) {
                absClosest = absDistance
                closestChild = child
            }
        }
        return closestChild
    }

    private fun distanceFromCenter(targetView: View, helper: OrientationHelper): Int {
        // The result is signed: a start of -40 with padding 16 gives -56, which scrolls back until
        // the child starts at the padding.
        return helper.getDecoratedStart(targetView) - helper.startAfterPadding

    }
}
