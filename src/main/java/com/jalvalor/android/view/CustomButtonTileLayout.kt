/*
 * A tile button made of a card, an icon and a label. The constructor inflates the tile layout,
 * finds the three views, then reads the tier, text and icon from styled attributes and passes them
 * to setTile. setTile colors the card and label by tier and then sets text and icon. Clicks on the
 * card are forwarded to the listener given to setOnTileListener.
 */
package com.jalvalor.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import app.badge.TileTier
import res.R

class CustomButtonTileLayout : LinearLayout, View.OnClickListener {
    private lateinit var icon: ImageView
    private lateinit var label: TextView
    private lateinit var card: CardView
    private var listener: OnTileClickListener? = null

    interface OnTileClickListener {
        fun onTileClick(v: View)
    }

    constructor(c: Context, attrs: AttributeSet?) : this(c, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_custom_button_tile, this, true)
        // The inflated layout must contain these three ids; a missing one throws
        // NullPointerException.
        icon = findViewById(R.id.item_tile_icon)!!
        label = findViewById(R.id.item_tile_text)!!
        card = findViewById(R.id.item_tile_card)!!
        // Only the card is clickable, so onClick receives the card, not this layout.
        card.setOnClickListener(this)
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CustomButtomTileView, 0, 0)
        val tileStyle =
            TileTier.values()[ta.getInt(R.styleable.CustomButtomTileView_tileType, 0)]
        val text = ta.getString(R.styleable.CustomButtomTileView_tileText) ?: ""
        // -1 when the attribute is absent.
        val iconResource = ta.getResourceId(R.styleable.CustomButtomTileView_tileIcon, -1)
        ta.recycle()
        setTile(tileStyle, text, iconResource)
    }

    /**
     * The when only picks colors; the trailing run sets text and icon for every tier, and a tier
     * not listed keeps its current colors.
     */
    fun setTile(type: TileTier, text: String, iconResource: Int): Unit =
        when (type) {
            TileTier.STANDARD -> {
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.tile_background))
                label.setTextColor(ContextCompat.getColor(context, R.color.default_accent))
            }

            TileTier.SILVERTIER -> {
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.tile_silver))
                label.setTextColor(ContextCompat.getColor(context, R.color.tile_background))
            }

            TileTier.GOLDTIER -> {
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.tile_gold))
                label.setTextColor(ContextCompat.getColor(context, R.color.tile_background))
            }

            TileTier.BLUETIER -> {
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.tile_blue))
                label.setTextColor(ContextCompat.getColor(context, R.color.tile_background))
            }

            else -> {}
        }.run {
            label.text = text
            icon.setImageResource(iconResource)
        }

    override fun onClick(v: View) {
        // Does nothing until a listener is set.
        listener?.onTileClick(v)
    }

    fun setOnTileListener(l: OnTileClickListener) {
        listener = l
    }
}
