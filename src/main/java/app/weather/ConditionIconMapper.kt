/*
 * Maps numeric weather condition codes to drawable resource ids through a lookup table filled
 * once, when the object is first used.
 */
package app.weather

import android.util.SparseIntArray
import app.res.Drawables

internal object ConditionIconMapper {

    fun getIconResId(conditionId: Int): Int {
        // Codes with no entry return 0 instead of throwing; for example, code 16 is never added
        // below, so it yields 0.
        return iconResIds.get(conditionId, 0)
    }

    private val iconResIds: SparseIntArray = SparseIntArray()

    /**
     * This block must stay below the iconResIds declaration because property initializers and init
     * blocks run in source order. Keys are appended out of numeric order (20 to 26 before 3).
     * SparseIntArray.append falls back to a sorted insert when a key is not above the last one, so
     * lookups still work.
     */
    init {
        iconResIds.append(1, Drawables.conditionIcon1)
        iconResIds.append(2, Drawables.conditionIcon2)
        iconResIds.append(20, Drawables.conditionIcon20)
        iconResIds.append(21, Drawables.conditionIcon21)
        iconResIds.append(22, Drawables.conditionIcon22)
        iconResIds.append(23, Drawables.conditionIcon23)
        iconResIds.append(24, Drawables.conditionIcon24)
        iconResIds.append(25, Drawables.conditionIcon25)
        iconResIds.append(26, Drawables.conditionIcon26)
        iconResIds.append(3, Drawables.conditionIcon3)
        iconResIds.append(4, Drawables.conditionIcon4)
        iconResIds.append(5, Drawables.conditionIcon5)
        iconResIds.append(50, Drawables.conditionIcon50)
        iconResIds.append(6, Drawables.conditionIcon6)
        iconResIds.append(7, Drawables.conditionIcon7)
        iconResIds.append(8, Drawables.conditionIcon8)
        iconResIds.append(9, Drawables.conditionIcon9)

        iconResIds.append(10, Drawables.conditionIcon10)
        iconResIds.append(11, Drawables.conditionIcon11)
        iconResIds.append(12, Drawables.conditionIcon12)
        iconResIds.append(13, Drawables.conditionIcon13)
        iconResIds.append(14, Drawables.conditionIcon14)
        iconResIds.append(15, Drawables.conditionIcon15)
    }
}
