/*
 * Adapts an array of navigation options to a RecyclerView with three row kinds. The Spacer entry
 * becomes a block of tiles, the Divider entry a row of social icons, and every other entry a
 * labelled menu item. getItemViewType picks the kind per position, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder fills only item rows, since tile and icon rows
 * carry no per-position data. All three holders forward clicks to the one MenuListener given to
 * setListener; until it is set, clicks are dropped.
 */
package app.more.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.DefaultBaseComponents
import app.navigation.NavigationController.NavOpt
import app.res.ColorResourceIds
import app.res.DimenResourceIds
import app.res.DrawableRes
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.more.MoreGroupActivity
import com.jalvalor.android.view.CustomButtonTileLayout

class MoreMenuAdapter(private val context: Context, private var navigationMenu: Array<NavOpt>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes; getItemViewType and onCreateViewHolder must agree on these values.
     */
    private val typeHeader = 0
    private val typeItem = 1
    private val typeDivider = 2

    private val accountRepository by lazy  { DefaultBaseComponents.getAccountRepository() }

    private var listener: MenuListener? = null

    fun setListener(listener: MenuListener) {
        this.listener = listener
    }

    private fun getItem(pos: Int): NavOpt = navigationMenu[pos]

    /**
     * Returns the option's child count; a value above zero marks an entry that opens a group.
     */
    private fun getIconResource(pos: Int) = navigationMenu[pos].childCount

    private fun bindItem(holder: ItemViewHolder, pos: Int) {
        val labelRes = getItem(pos).titleRes
        // Entries that have children show an arrow
        val icon = if (getIconResource(pos) > 0) DrawableRes.navigation_arrow else 0
        if (labelRes != 0) holder.newLabel.setText(labelRes)
        // Since && binds tighter than ||, the top divider is hidden in two cases: position 1 under
        // MainTabBarActivity, and position 0 under MoreGroupActivity. For example, position 0
        // under MainTabBarActivity keeps it visible.
        if (pos == 1 && holder.itemView.context is MainTabBarActivity ||
            pos == 0 && holder.itemView.context is MoreGroupActivity
        ) {
            // Both branches set visibility because holders are recycled and would otherwise keep
            // an earlier row's state.
            holder.newTopDivider.visibility = View.INVISIBLE
        } else {
            holder.newTopDivider.visibility = View.VISIBLE
        }

        // Only the last row under MoreGroupActivity shows a bottom divider. With 5 options,
        // position 4 there shows it, while position 4 under any other host hides it.
        if (pos == itemCount - 1 && holder.itemView.context is MoreGroupActivity) {
            holder.bottomDivider.visibility = View.VISIBLE
        } else {
            holder.bottomDivider.visibility = View.INVISIBLE
        }
        // For leaf entries the resource is 0, which leaves the arrow without an image.
        holder.newArrow.setImageResource(icon)
    }

    override fun getItemCount() = navigationMenu.size

    override fun getItemViewType(position: Int): Int {
        val t = getItem(position)
        // Spacer and Divider are matched by equality, so any other option, with or without
        // children, becomes an item row.
        return if (t == NavOpt.Spacer) {
            typeHeader
        } else if (t == NavOpt.Divider) {
            typeDivider
        } else {
            typeItem
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            typeHeader -> {}
            typeDivider -> {}
            typeItem -> {
                bindItem(holder as ItemViewHolder, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than header or item, which here means the divider type, inflates the
        // social icon layout.
        val layout = when (viewType) {
            typeHeader -> DimenResourceIds.more_menu_tiles
            typeItem -> DimenResourceIds.more_menu_item
            else -> DimenResourceIds.more_menu_social
        }
        return LayoutInflater.from(parent.context).inflate(layout, parent, false).let {
            if (viewType == typeHeader) {
                TileViewHolder(it)
            } else if (viewType == typeItem) {
                ItemViewHolder(it)
            } else {
                IconViewHolder(it)
            }
        }
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Each lookup uses a non-null assertion, so an item layout missing any of these ids fails
         * when the holder is created.
         */
        val newLabel: TextView = view.findViewById<TextView>(ColorResourceIds.navigation_new_label)!!
        val newArrow: ImageView = view.findViewById<ImageView>(ColorResourceIds.navigation_new_arrow)!!
        val newTopDivider: View = view.findViewById<View>(ColorResourceIds.navigation_new_menu_item_top_divider)!!
        val bottomDivider: View = view.findViewById<View>(ColorResourceIds.navigation_menu_item_bottom_divider)!!

        init {
            this.itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // A holder being removed or not yet laid out has NO_POSITION, and indexing the array
            // with it would throw.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            listener?.let {
                val nav = navigationMenu[adapterPosition]
                // Whether the entry has children is recomputed from the current array at click
                // time rather than stored when the row was bound.
                val hasChildren = getIconResource(adapterPosition) > 0
                it.onItemClicked(nav, hasChildren)
            }
        }
    }

    inner class TileViewHolder(view: View) : RecyclerView.ViewHolder(view), CustomButtonTileLayout.OnTileClickListener {

        init {
            // All three tile ids must exist in the tiles layout; a missing one throws when the
            // holder is created.
            itemView.findViewById<CustomButtonTileLayout>(ColorResourceIds.tile_check_in)!!.setOnTileListener(this)
            itemView.findViewById<CustomButtonTileLayout>(ColorResourceIds.tile_main_tab_home)!!.setOnTileListener(this)
            itemView.findViewById<CustomButtonTileLayout>(ColorResourceIds.tile_mbp_full)!!.setOnTileListener(this)
        }

        override fun onTileClick(view: View) {
            // Passes on the view the tile reports; MoreFragment reads that view's parent to find
            // which tile was clicked.
            listener?.onTileClick(view)
        }

    }

    inner class IconViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        init {
            // All four icons share this holder as their click handler, and the fragment tells them
            // apart by view id.
            itemView.findViewById<ImageView>(ColorResourceIds.social_facebook)!!.setOnClickListener(this)
            itemView.findViewById<ImageView>(ColorResourceIds.social_twitter)!!.setOnClickListener(this)
            itemView.findViewById<ImageView>(ColorResourceIds.social_instagram)!!.setOnClickListener(this)
            itemView.findViewById<ImageView>(ColorResourceIds.social_youtube)!!.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            listener?.onIconClick(v)
        }
    }

    /**
     * Single receiver for every row click; the adapter calls it only after setListener has been
     * called.
     */
    interface MenuListener {
        fun onItemClicked(nav: NavOpt, hasChildren: Boolean)
        fun onIconClick(v: View?)
        fun onTileClick(v: View?)
    }
}
