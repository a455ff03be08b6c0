/*
 * RecyclerView view holders that render one BaggageStatusItem. The sealed base inflates its given
 * layout and fills the description, a multi-line details text and a tint for red statuses.
 * PlainItemHolder adds nothing. ExpandableItemHolder also shows the tag number and an arrow whose
 * rotation reflects item.isExpanded. A tap animates the arrow and reports the tag number with the
 * toggled state through onExpand, which the owner assigns.
 */
package baggage

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.res.R
import org.threeten.bp.format.DateTimeFormatter

sealed class StatusItemHolder(
    parent: ViewGroup,
    layoutId: Int,
    private val dateFormatter: DateTimeFormatter,
    private val timeFormatter: DateTimeFormatter
) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {

    /**
     * Resolved once per holder from the parent's resources and reused on every bind; a null list
     * clears the tint.
     */
    private val highlightColor : ColorStateList? =
        ResourcesCompat.getColorStateList(parent.resources, R.color.A, null)

    open fun bind(item: BaggageStatusItem) {
        itemView.findViewById<TextView>(R.id.p).text = item.baggageStatus.statusDescription

        val flightNumber = item.baggageStatus.flightNumber
        // Null when there is no flight number, which drops the flight line from the details below.
        val flightNumberText = flightNumber?.let {
            itemView.context.getString(R.string.j0, it)
        }

        val dateText = dateFormatter.format(item.baggageStatus.latestStatusDateTime).orEmpty()
        val timeText = timeFormatter.format(item.baggageStatus.latestStatusDateTime).orEmpty()

        // Red statuses tint the status text's compound drawables
        TextViewCompat.setCompoundDrawableTintList(
            itemView.findViewById(R.id.p),
            highlightColor.takeIf { item.baggageStatus.statusCategory == StatusColor.Red }
        )

        // Shows one value per line in a fixed order: station, flight, date, time; a missing value has no line.
        itemView.findViewById<TextView>(R.id.q).text =
            listOfNotNull(
                item.baggageStatus.station,
                flightNumberText,
                dateText,
                timeText
            )
                .joinToString(separator = "\n")
    }

    class PlainItemHolder(
        parent: ViewGroup,
        dateFormatter: DateTimeFormatter,
        timeFormatter: DateTimeFormatter
    ) : StatusItemHolder(parent, R.layout.e0, dateFormatter, timeFormatter)

    class ExpandableItemHolder(
        parent: ViewGroup,
        dateFormatter: DateTimeFormatter,
        timeFormatter: DateTimeFormatter
    ) : StatusItemHolder(parent, R.layout.d0, dateFormatter, timeFormatter) {

        /**
         * Must be assigned before the arrow is tapped, or the tap throws
         * UninitializedPropertyAccessException.
         */
        lateinit var onExpand: (String, Boolean) -> Unit

        override fun bind(item: BaggageStatusItem) {
            super.bind(item)

            itemView.findViewById<TextView>(R.id.o).text =
                itemView.context.getString(R.string.i0, item.baggageStatus.tagNumber)

            itemView.findViewById<ImageView>(R.id.a7).also { view ->
                view.rotation = if (item.isExpanded) 180.0f else 0.0f
                view.visibility = if (item.canExpand) View.VISIBLE else View.GONE
                // Reset on every bind so the listener uses the item currently bound to this
                // recycled holder.
                view.setOnClickListener {
                    onToggle(this, item, it)
                }
            }
        }

        private fun onToggle(holder: ExpandableItemHolder, item: BaggageStatusItem, view: View) {
            // Direction follows the state before the toggle: an expanded item rotates by -180,
            // e.g. 180 to 0, and a collapsed one by +180.
            val animator = holder.animateArrow(item.isExpanded)
            animator?.start()
            // Reports the requested state only; item.isExpanded is not changed here, so the
            // arrow's resting angle comes from the next bind.
            holder.onExpand(item.baggageStatus.tagNumber, !item.isExpanded)
        }

        private fun animateArrow(reverse: Boolean): ViewPropertyAnimator? {
            val view = itemView.findViewById<ImageView>(R.id.a7)
            return view.animate().rotationBy(if (reverse) -180.0f else 180.0f)
        }
    }
}
