/*
 * Adapter for a flight list that mixes placeholder, header and flight rows; each FlightItem
 * carries its view type and value. The host feeds rows through submitList and gets clicks and long
 * clicks by position. It controls highlighting through selectedPosition, selectionMode and the
 * toggled set. Changing either property rebinds every row.
 */
package app.boardingpass

import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.badge.PositionLongClickListener
import com.jalvalor.android.mbp.data.MBPDao

/**
 * Rows of the boarding-pass flight list: 0 = no flights placeholder (with the add button),
 * 1 = flight, 2 = section header. Selection mode 0 and 1 mark one selected row, mode 2 toggles
 * many rows for deleting.
 */
class FlightListAdapter : RecyclerView.Adapter<FlightListAdapter.ViewHolder>() {

    /**
     * type picks the layout and the binding. value must be a String for type 2 and an
     * MBPDao.Flight for flight rows, or the cast in onBindViewHolder throws.
     */
    class FlightItem(val type: Int, val value: Any?)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var items: List<FlightItem> = emptyList()
    /**
     * Positions toggled in mode 2, keyed by adapter position. Only true is ever stored, so the
     * size is the selected count.
     */
    private val selectedItems = SparseBooleanArray()
    private var onItemClick: ((View, Int) -> Unit)? = null
    private var onItemLongClick: PositionLongClickListener.OnItemLongClickListener? = null

    /**
     * The row highlighted in mode 1.
     */
    var selectedPosition = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var selectionMode = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val selectedCount: Int
        get() = selectedItems.size()

    fun submitList(list: List<FlightItem>) {
        items = list
        notifyDataSetChanged()
    }

    fun getItem(position: Int): FlightItem = items[position]

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        onItemClick = listener
    }

    fun setOnItemLongClickListener(listener: PositionLongClickListener.OnItemLongClickListener) {
        onItemLongClick = listener
    }

    fun toggleSelection(position: Int) {
        // Toggling removes the key rather than storing false. For example, toggling position 3
        // twice leaves the set empty.
        if (selectedItems.get(position, false)) selectedItems.delete(position) else selectedItems.put(position, true)
        notifyItemChanged(position)
    }

    fun clearSelection() {
        selectedItems.clear()
        notifyDataSetChanged()
    }

    fun getSelectedItems(): SparseBooleanArray = selectedItems

    /** A pass was opened: redraw the rows. */
    fun markViewed() {
        // Only rebinds the rows; no adapter state changes.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any type other than 0 and 2 gets the flight layout.
        val layout = when (viewType) {
            0 -> R.layout.item_flight_list_empty
            2 -> R.layout.item_flight_list_header
            else -> R.layout.item_flight_list_flight
        }
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        when (item.type) {
            0 -> {
                view.findViewById<TextView>(R.id.flightListEmptyMessage).setText(R.string.noFlightsMessage)
                view.findViewById<TextView>(R.id.addButton).apply {
                    setText(R.string.addTrip)
                    // Reports the adapter position at click time, not the one at bind time.
                    setOnClickListener { onItemClick?.invoke(it, holder.bindingAdapterPosition) }
                }
            }
            2 -> view.findViewById<TextView>(R.id.flightListHeaderTitle).text = item.value as String
            else -> {
                val flight = item.value as MBPDao.Flight
                view.findViewById<TextView>(R.id.flightListRoute).text =
                    "${flight.departureAirportName} - ${flight.arrivalAirportName}"
                // The carrier code is trimmed and joined with no space: "AB " and "123" give
                // "AB123". Nulls become empty.
                view.findViewById<TextView>(R.id.flightListFlight).text =
                    "${flight.carrierCode.orEmpty().trim()}${flight.flightNumber.orEmpty()}"
                // Mode 2 activates a row if it is toggled. Mode 1 activates only the
                // selectedPosition row, so mode 1 with selectedPosition 2 activates row 2 alone.
                // Mode 0 activates none.
                view.isActivated = if (selectionMode == 2) selectedItems.get(position, false)
                    else selectionMode == 1 && position == selectedPosition
                view.setOnClickListener { onItemClick?.invoke(it, holder.bindingAdapterPosition) }
                // Without a listener the long click returns false, so it is not consumed.
                view.setOnLongClickListener { v -> onItemLongClick?.onItemLongClick(v, holder.bindingAdapterPosition) ?: false }
            }
        }
    }
}
