package app.teaser

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.core.DefaultBaseComponents
import com.koushikdutta.ion.Ion
import repo.TeaserData
import app.res.ColorRes
import app.res.ColorResourceIds
import app.res.DimenResourceIds
import app.res.DrawableRes

/**
 * Positions index straight into items, so the list must not change without the adapter being
 * notified.
 */
class TeaserAdapter(val items: List<TeaserData>, val context: Context, val listener: OnTeaserClickListener) : RecyclerView.Adapter<TeaserAdapter.TeaserViewHolder>() {
    // Receives the teaser the user clicked
    interface OnTeaserClickListener {
        fun onTeaserSelected(teaser: TeaserData)
    }

    // Inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeaserViewHolder {
        val view = LayoutInflater.from(context).inflate(DimenResourceIds.teaserItem, parent, false)
        return TeaserViewHolder(view)
    }

    // Binds each teaser in the list to a view
    override fun onBindViewHolder(holder: TeaserViewHolder, position: Int) {
        holder.bind(items[position])
    }

    // Reports the analytics events for the teaser at the holder's position
    override fun onViewRecycled(holder: TeaserViewHolder) {
        super.onViewRecycled(holder)

        // The event is tied to the teaser at the holder's current position; positions past the end
        // of the list send nothing.
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION || position >= items.size) {
            return
        }

        // Joins the hash codes of title, link and image URL with spaces, e.g. "123 -45 678", so
        // the same teaser content always yields the same string.
        val userSession = "${items[position].title.hashCode()} ${items[position].link.hashCode()} ${items[position].imageUrl.hashCode()}"

        // Both events fire each time this holder is recycled.
        DefaultBaseComponents.localRepository.sendEvent(AnalyticsTracker.AnalyticsEvent.factory.homeScreenTeaserSeenFirstTime(items[position].title, position.toString(), userSession))
        DefaultBaseComponents.localRepository.reportEvent(AnalyticsTracker.AnalyticsEvent.factory.homeScreenTeaserSeen(items[position].title, position.toString()))
    }

    // Return the number of teasers
    override fun getItemCount(): Int {
        return items.size
    }

    // Stores and recycles views as they are scrolled off screen.
    // Handles clicks via the View.OnClickListener interface.
    inner class TeaserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val teaserText: TextView = itemView.findViewById(ColorResourceIds.teaserText)
        private val teaserBackground: ImageView = itemView.findViewById(ColorResourceIds.teaserBackground)
        private val placeholderAnimation: AnimationDrawable? = context.getDrawable(DrawableRes.teaserPlaceholder) as? AnimationDrawable

        init {
            // Register the click receiver for this ViewHolder's itemView
            placeholderAnimation?.start()
            itemView.setOnClickListener(this)
        }

        fun bind(data: TeaserData) {

            val url = data.imageUrl
            // Cleared first so a recycled holder never shows the previous teaser's title or image
            // while the new one loads.
            teaserText.text = ""
            teaserBackground.setImageDrawable(null)

            // Loads the image in the background; the title is shown once loading has finished
            Ion.with(teaserBackground)
                    .placeholder(placeholderAnimation)
                    .error(ColorRes.teaserImageFallback)
                    .load(url)
                    .setCallback { e, _ ->
                        teaserText.text = data.title
                    }
        }

        override fun onClick(view: View) {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // Reports the text currently shown, which stays empty until the callback below sets
            // it.
            DefaultBaseComponents.localRepository.reportEvent(AnalyticsTracker.AnalyticsEvent.factory.homeScreenTeaserOpened(teaserText.text.toString(), adapterPosition.toString()))
            listener.onTeaserSelected(items[adapterPosition])
        }
    }
}
