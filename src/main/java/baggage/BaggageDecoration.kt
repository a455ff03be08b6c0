/*
 * Decorates the baggage list by padding the last row and drawing vertical connector lines between
 * rows that share a bag tag. getItemOffsets adds bottom space equal to the navigation toolbar's
 * height, found by walking up to the bottom navigation container. onDrawOver walks the visible
 * children, compares each row's tag with the adapter item just before it, and strokes a line from
 * the earlier row's tag text to the current one's. Paint and Path are built once in the
 * constructor and reused on every frame.
 */
package baggage

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.core.findAncestorById

class BaggageDecoration(resources: Resources) : RecyclerView.ItemDecoration() {

    /**
     * Horizontal distance of the connector line from the row's start edge, mirrored to the end
     * edge in right-to-left layouts.
     */
    private val inset = resources.getDimensionPixelOffset(R.dimen.grid_size_1_5)
    private val paint = Paint().apply {
        color = ResourcesCompat.getColor(resources, R.color.button_background_secondary, null)
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(R.dimen.line_width)
        strokeCap = Paint.Cap.ROUND
    }
    /**
     * Reset before each line; without that, segments would pile up across rows and frames.
     */
    private val path = Path()

    // Leaves room below the last item for the bottom navigation toolbar.
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapterPosition = parent.getChildViewHolder(view).adapterPosition
        // Adds 0 when the container or toolbar can't be found, so the last row keeps its normal
        // offset.
        if (adapterPosition == parent.adapter!!.itemCount - 1) {
            outRect.bottom = outRect.bottom + (parent.findAncestorById(R.id.bottomNavContainer)
                    ?.findViewById<View>(R.id.navigationToolbar)?.height ?: 0)
        }
    }

    // Draws a line connecting consecutive statuses of the same bag tag.
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        parent.children.forEachIndexed { idx, view ->
            (parent.getChildViewHolder(view) as StatusItemHolder).let { holder ->
                val itemPosition = holder.adapterPosition
                // Rows being removed or not yet laid out report a negative position and get no
                // line.
                if (itemPosition >= 0) {
                    (parent.adapter as BaggageStatusAdapter).let { adapter ->
                        val current = adapter.getItemAt(itemPosition)
                        if (itemPosition > 0 && adapter.getItemAt(itemPosition - 1).baggageStatus.tagNumber == current.baggageStatus.tagNumber) {
                            // The child at idx 0 has no visible predecessor, so its line starts at
                            // its own top edge.
                            val previousView = if (idx > 0) {
                                parent.getChildAt(idx - 1)
                            } else {
                                null
                            }
                            val top = if (previousView != null) {
                                previousView.y + previousView.findViewById<TextView>(R.id.baggageTagNumber).bottom
                            } else {
                                view.y
                            }
                            val bottom = view.y + view.findViewById<TextView>(R.id.baggageTagNumber).top
                            val xPos = if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                                (holder.itemView.right - inset)
                            } else {
                                (holder.itemView.left + inset)
                            }
                            path.reset()
                            path.moveTo(xPos.toFloat(), top)
                            path.lineTo(xPos.toFloat(), bottom)
                            c.drawPath(path, paint)
                        }
                    }
                }
            }
        }
        super.onDraw(c, parent, state)
    }
}
