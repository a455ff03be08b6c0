/*
 * Adds horizontal gaps between RecyclerView items. Every item gets space on its left, except the
 * first, which gets startOffset; the last item also gets endOffset on its right.
 */
package app.teaser

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val startOffset: Int, private val space: Int, private val endOffset: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = space
        //First item
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = startOffset
        }

        //Last item
        if (parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1) {
            outRect.right = endOffset

        }
    }
}
