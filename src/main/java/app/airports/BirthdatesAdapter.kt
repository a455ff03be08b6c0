/*
 * Shows one birthdate field per child in a RecyclerView and marks rows that failed validation. The
 * row count comes only from setItemCount and not from the size of the birthdate array. updateData
 * replaces the dates and the validation state together and redraws every row. onBindViewHolder
 * then picks each row's text and error state from that state. Tapping a row's field passes the row
 * position to clickListener.
 */
package app.airports

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.R
import com.jalvalor.android.view.CustomTextInputLayout2
import java.text.DateFormat
import java.util.Date

class BirthdatesAdapter(
    umnrBirthdates: Array<Long?>,
    private val clickListener: (Int) -> Unit,
    private val context: Context?,
) : RecyclerView.Adapter<BirthdatesAdapter.BirthdateViewHolder>() {
    inner class BirthdateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val birthdayLayout: CustomTextInputLayout2 = itemView.findViewById(R.id.birthdayCTIL)
        val childIndexView: TextView = itemView.findViewById(R.id.childIndexTV)
    }

    private var birthdates: Array<Long?> = umnrBirthdates
    /**
     * Set apart from birthdates, so the list can show more or fewer rows than there are stored
     * dates.
     */
    private var itemCount = 0
    private var invalidIndexes: List<Int> = emptyList()
    private var ignoreEmptyIndexes: List<Int> = emptyList()
    private var ignoreEmpty = false

    private fun onItemClick(position: Int) = clickListener(position)

    /**
     * A row that is not invalid shows its date, or nothing, with no error. An invalid empty row
     * has no error if empty rows are ignored everywhere or at this index; otherwise it shows the
     * error. An invalid row with a date keeps the date and also shows the error. Example:
     * invalidIndexes [1], ignoreEmptyIndexes [1], and birthdates[1] null take the second branch,
     * so row 1 is cleared with no error.
     */
    override fun onBindViewHolder(holder: BirthdateViewHolder, position: Int) {
        // The position is 0-based, so the label numbers children from 1.
        holder.childIndexView.text = context?.getString(R.string.umnr_child_index, (position + 1))

        holder.birthdayLayout.setOnClickListener {
            onItemClick(position)
        }

        if (!invalidIndexes.contains(position)) {
            holder.birthdayLayout.text = (
                birthdates.getOrNull(position)?.let {
                    // Stored values are epoch milliseconds, formatted with the default date style
                    // and default locale.
                    DateFormat.getDateInstance().format(Date(it))
                }
            )
            holder.birthdayLayout.isErrorEnabled = false
        } else if ((ignoreEmpty || ignoreEmptyIndexes.contains(position)) && birthdates[position] == null) { // empty fields are ignored, so no error
            holder.birthdayLayout.isErrorEnabled = false
            holder.birthdayLayout.text = ("")
        } else if (!ignoreEmpty && invalidIndexes.contains(position) && !ignoreEmptyIndexes.contains(
                position
            ) && birthdates[position] == null
        ) {
            holder.birthdayLayout.isErrorEnabled = true
            holder.birthdayLayout.text = ("")
            holder.birthdayLayout.error = context?.getString(R.string.umnr_birthdate_error)
        } else if (invalidIndexes.contains(position) && birthdates[position] != null) {
            holder.birthdayLayout.isErrorEnabled = true
            holder.birthdayLayout.text = (
                birthdates[position]?.let {
                    DateFormat.getDateInstance().format(Date(it))
                }
            )
            holder.birthdayLayout.error = context?.getString(R.string.umnr_birthdate_error)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BirthdatesAdapter.BirthdateViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.m1_umnr_birthdate, parent, false)
        return BirthdateViewHolder(v)
    }

    fun setItemCount(x: Int) {
        itemCount = x
        notifyDataSetChanged()
    }

    fun updateData(
        newList: Array<Long?>,
        invalidFields: List<Int>,
        umnrIgnoreEmptyIndexes: List<Int>,
        ignoreEmpty: Boolean,
    ) {
        // The four values are swapped together before the redraw, so a bind never mixes old and
        // new state.
        birthdates = newList
        invalidIndexes = invalidFields
        ignoreEmptyIndexes = umnrIgnoreEmptyIndexes
        this.ignoreEmpty = ignoreEmpty
        notifyDataSetChanged()
    }

    override fun getItemCount() = itemCount
}
