/*
 * Binds Language.supported to padded text rows built in code, with the flag as the start drawable
 * of each row. Positions index straight into that list, so getLanguage is valid only for positions
 * the adapter has shown. setCurrentLanguage redraws every row, so the newly matching row becomes
 * activated and the previous one does not.
 */
package app.settings

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.badge.PositionClickListener
import app.core.Language

/**
 * Rows of the supported languages (flag and name); the current one is shown activated. A tap is
 * reported with the row position, which getLanguage turns back into the language.
 */
class LanguageAdapter(private val listener: PositionClickListener.OnItemClickListener) :
    RecyclerView.Adapter<LanguageAdapter.LanguageHolder>() {

    private val languages = Language.supported
    private var currentLanguage: Language? = null

    fun getLanguage(position: Int): Language = languages[position]

    fun setCurrentLanguage(language: Language) {
        currentLanguage = language
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = languages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageHolder {
        val row = TextView(parent.context)
        // 16dp in pixels: at density 2.0 this is 32 px, used both for the padding and for the gap
        // before the flag.
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        row.setPadding(padding, padding, padding, padding)
        row.compoundDrawablePadding = padding
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return LanguageHolder(row)
    }

    override fun onBindViewHolder(holder: LanguageHolder, position: Int) {
        val language = languages[position]
        holder.row.setText(language.titleRes)
        holder.row.setCompoundDrawablesWithIntrinsicBounds(language.iconRes, 0, 0, 0)
        // While currentLanguage is still null, no row is activated.
        holder.row.isActivated = language == currentLanguage
        // A new listener is made on every bind, so the click carries this row's current position.
        holder.row.setOnClickListener(PositionClickListener(position, listener))
    }

    class LanguageHolder(val row: TextView) : RecyclerView.ViewHolder(row)
}
