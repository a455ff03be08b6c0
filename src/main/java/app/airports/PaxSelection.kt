/*
 * Holds a booking's passenger mix: adults, teens aged 12 to 15, children aged 2 to 11 and infants,
 * plus optional birthdates in epoch millis for unaccompanied minors. Derived properties compute
 * totals and the unaccompanied-minor count, and the canAdd flags decide how far each category may
 * grow. The companion's createResult turns a selection into a sealed PaxValidationResult that
 * carries an error or note string id. The class is Parcelable, and writeToParcel and CREATOR share
 * one field order.
 */
package app.airports

import android.os.Parcel
import android.os.Parcelable
import app.res.StringIds
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset

class PaxSelection(
    var adults: Int = 1,
    val children12to15: Int = 0,
    val children2to11: Int = 0,
    val infants: Int = 0,
    val umnrBirthdates: Array<Long?> = arrayOf()
) : Parcelable {

    /**
     * Returns the indexes of birthdates that fall outside the span from 12 to 5 years before the
     * flight, plus the indexes of missing birthdates unless they are listed in ignoreIndexes. A
     * date exactly on either end counts as inside, so a child born 4 or 13 years before the flight
     * is flagged and one born exactly 5 or 12 years before is not.
     */
    fun findUmnrIndexes(
        dateOfFlight: LocalDate?,
        ignoreIndexes: MutableList<Int> = mutableListOf(),
        ignoreLast: Boolean = false
    ): List<Int> {
        if (!hasUmnr) {
            return listOf()
        }
        // A null flight date falls back to today.
        val endDate = (dateOfFlight ?: LocalDate.now()).minusYears(12)
        val startDate = (dateOfFlight ?: LocalDate.now()).minusYears(5)
        return umnrBirthdates.mapIndexedNotNull { i: Int, time: Long? ->
            val localDate = if (time != null) {
                // Millis are read as a UTC date.
                LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneOffset.UTC).toLocalDate()
            } else {
                null
            }
            if (localDate == null) {
                if (ignoreIndexes.contains(i)) {
                    null
                } else {
                    i
                }
            } else {
                if (startDate.isBefore(localDate)) {
                    i
                } else {
                    if (endDate.isAfter(localDate)) {
                        i
                    } else {
                        null
                    }
                }
            }
        }
    }

    /**
     * Without an adult, child seats are capped at 4, so 0 adults with 6 children gives 4.
     */
    fun getChildSeats(): Int =
        if (adults > 0) children2to11 else children2to11.coerceAtMost(4)

    /** Amount of infants that can sit on the lap of an adult * */
    fun getInfantsOnLap(): Int = adults.coerceAtMost(infants)

    /** Copy in which the 12 to 15 year olds are counted as adults. */
    fun withTeensAsAdults(): PaxSelection =
        PaxSelection(
            adults = children12to15 + adults,
            children2to11 = children2to11,
            infants = infants,
            umnrBirthdates = umnrBirthdates
        )

    /**
     * Emits "18" for each adult, joined by commas, so 2 adults give "18,18"; with 0 adults the
     * range 1..0 is empty and the result is an empty string.
     */
    fun getAdultsDigits(): String {
        return (1..adults).joinToString(",") { "18" }
    }

    /**
     * Teens and young children both map to "8".
     */
    fun getChildrenDigits(): String {
        return (1..(childCount + children12to15)).joinToString(",") { "8" }
    }

    fun getInfantsDigits(): String {
        return (1..infants).joinToString(",") { "0" }
    }

    /**
     * The field order must match createFromParcel, and each birthdate is written as a 0 flag for
     * null or as a 1 flag followed by the long.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(adults);
        out.writeInt(children12to15);
        out.writeInt(children2to11);
        out.writeInt(infants);

        out.writeInt(umnrBirthdates.size)
        umnrBirthdates.forEach {
            if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeLong(it)
            }
        }
    }

    val hasUmnr: Boolean
        get() = umnrCount > 0

    companion object Factory {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaxSelection> {
            override fun createFromParcel(input: Parcel) =
                let {
                    val adults = input.readInt()
                    val children12to15 = input.readInt()
                    val children2to11 = input.readInt()
                    val infants = input.readInt()

                    // The array length comes first, then one flag per entry, with a value only
                    // when the flag is nonzero.
                    val numBirthdates = input.readInt()
                    val umnrBirthdates = (0 until numBirthdates).map {
                        if (input.readInt() == 0) {
                            null
                        } else {
                            input.readLong()
                        }
                    }.toTypedArray()

                    PaxSelection(adults, children12to15, children2to11, infants, umnrBirthdates)
                }

            override fun newArray(size: Int) = arrayOfNulls<PaxSelection>(size)
        }

        /**
         * The checks run in this order. An umnrCount of exactly 4 with infants not above adults
         * returns OkUmnrLimit before any count check, and more than 4 returns TooManyUmnr even
         * when the total is under 9. Infants are not part of passengerTotal, so 2 adults with 3
         * infants pass the total checks and end at TooManyInfants.
         */
        fun createResult(paxSelection: PaxSelection): PaxValidationResult =
            if (paxSelection.umnrCount == 4 && paxSelection.infants <= paxSelection.adults) {
                PaxValidationResult.OkUmnrLimit(paxSelection)
            } else if (paxSelection.umnrCount > 4) {
                PaxValidationResult.TooManyUmnr(paxSelection)
            } else if (paxSelection.passengerTotal > 9) {
                PaxValidationResult.TooManyPax(paxSelection)
            } else if (paxSelection.passengerTotal < 1) {
                PaxValidationResult.TooFewPax(paxSelection)
            } else if (paxSelection.adults < paxSelection.infants) {
                PaxValidationResult.TooManyInfants(paxSelection)
            } else {
                PaxValidationResult.Ok(paxSelection)
            }
    }

    /**
     * isValid is true only when no error id is set, so OkUmnrLimit and TooManyUmnr, which set only
     * a note with argument 4, both report as valid.
     */
    sealed class PaxValidationResult(
        open val paxSelection: PaxSelection,
        val errorTextId: Int = 0,
        val noteTextId: Int = 0,
        val noteTextArgs: Array<Any?> = arrayOf(),
    ) {
        val isValid: Boolean get() = errorTextId == 0

        data class TooManyPax(override val paxSelection: PaxSelection) : PaxValidationResult(
            paxSelection,
            errorTextId = StringIds.too_many_passengers
        )

        data class TooFewPax(override val paxSelection: PaxSelection) : PaxValidationResult(
            paxSelection,
            errorTextId = StringIds.too_few_passengers
        )

        data class TooManyInfants(override val paxSelection: PaxSelection) : PaxValidationResult(
            paxSelection,
            errorTextId = StringIds.too_many_infants
        )

        data class OkUmnrLimit(override val paxSelection: PaxSelection) : PaxValidationResult(
            paxSelection,
            noteTextId = StringIds.umnr_limit,
            noteTextArgs = arrayOf(4)
        )

        data class TooManyUmnr(override val paxSelection: PaxSelection) : PaxValidationResult(
            paxSelection,
            noteTextId = StringIds.umnr_limit,
            noteTextArgs = arrayOf(4)
        )

        data class Ok(override val paxSelection: PaxSelection) : PaxValidationResult(paxSelection)
    }

    /**
     * When the birthdates are null, the source array is copied, so later writes to either array
     * don't reach the other.
     */
    constructor(source: PaxSelection, umnrBirthdates: Array<Long?>?) : this(
        source.adults,
        source.children12to15,
        source.children2to11,
        source.infants,
        umnrBirthdates ?: source.umnrBirthdates.copyOf()
    )

    val adultsAndTeens: Int get() = adults + children12to15

    val childCount: Int get() = children2to11

    /**
     * Infants are left out of the total.
     */
    val passengerTotal: Int get() = childCount + adultsAndTeens

    /** Children travelling without any adult or teenager count as unaccompanied minors. */
    val umnrCount: Int
        get() {
            // Any adult or teen makes the count 0; with neither, every child aged 2 to 11 counts.
            return if (adultsAndTeens == 0) {
                children2to11
            } else {
                0
            }
        }

    /**
     * Null birthdates are dropped, so the array can be shorter than umnrCount.
     */
    val umnrBirthdateMillis: LongArray
        get() = if (umnrCount > 0) {
            umnrBirthdates.filterNotNull().toLongArray()
        } else {
            longArrayOf()
        }

    private val isChildOnlyGroup: Boolean
        get() = adults == 0 && children12to15 > 0 && children2to11 == 4

    val canAddInfant: Boolean
        get() = infants < adults

    /**
     * Counts adults and young children only, so 5 adults with 4 children block further adds,
     * whatever the number of teens.
     */
    val canAddPassenger: Boolean
        get() = childCount + adults < 9

    val canAddTeenager: Boolean
        get() = canAddPassenger && children12to15 < 8

    /**
     * Blocked for a group with no adults, some teens and exactly 4 young children. Otherwise it
     * needs room under canAddPassenger and fewer than 4 unaccompanied minors.
     */
    val canAddUmnr: Boolean
        get() = if (isChildOnlyGroup) {
            false
        } else {
            canAddPassenger && umnrCount < 4
        }

    override fun describeContents() = 0
}
