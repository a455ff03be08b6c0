/*
 * Shows itinerary extras in a RecyclerView, one row per item with an icon and a title string
 * looked up through the context, and reports the tapped extra to the listener. Each view holder
 * registers itself as its row's click listener when it is created. On a click it maps its current
 * adapter position back into items.
 */
package app.trips

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import com.jalvalor.android.trips.data.ItineraryExtra

class ExtraAdapter(
    var items: ArrayList<ItineraryExtra>,
    private var context: Context?,
    var listener: OnExtraClickListener
) : RecyclerView.Adapter<ExtraAdapter.ExtraViewHolder>() {


    interface OnExtraClickListener {
        fun onExtraClick(extra: ItineraryExtra)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtraViewHolder {
        return ExtraViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.trip_itinerary_extra, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ExtraViewHolder, position: Int) {
        with(holder) {
            holder.extraIcon.setImageResource(items[position].icon)
            // The title is a string resource id; with a null context the text is set to null, so
            // the row shows no title.
            holder.extraText.text = context?.getString(items[position].title)
        }
    }

    override fun getItemCount(): Int = items.size


    inner class ExtraViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        val extraText: TextView = itemView.findViewById(R.id.extra_text)
        val extraIcon: ImageView = itemView.findViewById(R.id.extra_icon)

        override fun onClick(view: View) {
            val position = absoluteAdapterPosition
            // NO_POSITION (-1) comes back while the row is being removed or the data is changing,
            // and without this return items[-1] would throw.
            if (position == RecyclerView.NO_POSITION) return
            listener.onExtraClick(this@ExtraAdapter.items[position])
        }

        init {
            itemView.setOnClickListener(this)
        }

    }


}
