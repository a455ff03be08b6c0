/*
 * Turns a flat list of statuses into list rows grouped by bag tag. Setting items regroups at once:
 * a collapsed tag shows its first status and an expanded tag shows all of them. Expansion is kept
 * in expandedTags by tag string, so it survives later updates. Expandable header holders toggle
 * that set and regroup, and ListAdapter diffs each result through DiffCallback.
 */
package baggage

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.core.TravelDateFormatter
import org.threeten.bp.format.FormatStyle

class BaggageStatusAdapter(context: Context) :
        ListAdapter<BaggageStatusItem, StatusItemHolder>(DiffCallback) {

    private val dateFormatter =
            TravelDateFormatter.getLocalizedDateFormatter(context, FormatStyle.MEDIUM)
    private val timeFormatter = TravelDateFormatter.getTimeFormatter(context)
    private val expandedTags = LinkedHashSet<String>()

    fun getItemAt(position: Int): BaggageStatusItem = super.getItem(position)

    var items = emptyList<BaggageStatus>()
        set(value) {
            field = value
            groupItems(value)
        }

    // A collapsed tag shows only its first status; an expanded tag shows all of them.
    private fun groupItems(list: List<BaggageStatus>) {
        val lookup = list.groupBy { it.tagNumber }
        // canExpand holds when the tag has more than one status; the lookup always has the tag,
        // since it was built from the same list.
        val tagItems = list.map { BaggageStatusItem(it, expandedTags.contains(it.tagNumber), lookup[it.tagNumber]?.size!! > 1) }
        val collected = LinkedHashSet<String>()
        // collected.add is true only the first time a tag appears, so for example A1, A2, B1 with
        // A collapsed becomes A1, B1.
        submitList(tagItems.filter {
            it.isExpanded || collected.add(it.baggageStatus.tagNumber)
        })
    }

    override fun onBindViewHolder(holder: StatusItemHolder, i: Int) {
        holder.bind(getItem(i))
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): StatusItemHolder {
        return when (viewType) {
            0 -> StatusItemHolder.ExpandableItemHolder(parent, dateFormatter, timeFormatter).apply {
                onExpand = { tag, expanded ->
                    if (expanded) expandedTags.add(tag) else expandedTags.remove(tag)
                    groupItems(items)
                }
            }
            1 -> StatusItemHolder.PlainItemHolder(parent, dateFormatter, timeFormatter)
            else -> throw IllegalStateException("Invalid view type $viewType")
        }
    }

    /**
     * Type 0 starts a tag run and gets an expandable holder; type 1 continues the previous row's
     * tag.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            else -> when (getItemAt(position).baggageStatus.tagNumber) {
                getItemAt(position - 1).baggageStatus.tagNumber -> 1
                else -> 0
            }
        }
    }

    object DiffCallback : DiffUtil.ItemCallback<BaggageStatusItem>() {
        override fun areContentsTheSame(oldItem: BaggageStatusItem, newItem: BaggageStatusItem): Boolean {
            return oldItem == newItem
        }

        /**
         * Identity is tag plus timestamp, so toggling isExpanded counts as a content change and
         * rebinds the same row.
         */
        override fun areItemsTheSame(oldItem: BaggageStatusItem,
                                     newItem: BaggageStatusItem): Boolean {
            return oldItem.baggageStatus.tagNumber == newItem.baggageStatus.tagNumber
                    && oldItem.baggageStatus.latestStatusDateTime == newItem.baggageStatus.latestStatusDateTime
        }
    }
}
