/*
 * Describes a flight search (trip type, one or two routes, dates, passengers, day range,
 * direct-only flag, and optional account, promo code and currency) and passes it between Android
 * components as a Parcelable. It can be built directly, from an app-link URI, or from a Parcel.
 * Because writeToParcel and the Parcel constructor share one field order, any new field must be
 * added to both.
 */
package com.jalvalor.android.booking.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.airports.PaxSelection
import com.jalvalor.android.trips.data.TripType
import org.threeten.bp.LocalDate

data class FlightSearchData(
    val tripType: TripType = TripType.Return,
    val from: String?,
    val to: String?,
    val from2: String? = null,
    val to2: String? = null,
    val departureDate: LocalDate? = null,
    val returnDate: LocalDate? = null,
    val departureDate2: LocalDate? = null,
    val passengers: PaxSelection = PaxSelection(),
    val daysRange: Int = 3,
    val isDirect: Boolean = false,

    val mbAccount: String? = null,
    val mbPass: String? = null,

    // Promo code
    val promoCode: String? = null,

    /* currency */
    val currency: String? = null
) : Parcelable {
    /**
     * Reads only the "from" and "to" query parameters, and every other field keeps its default. A
     * missing parameter becomes an empty string, not null, so "?from=A" yields to = "".
     */
    constructor(appLinkUri: Uri) : this(
        from = appLinkUri.getQueryParameter("from") ?: "",
        to = appLinkUri.getQueryParameter("to") ?: ""
    )

    /**
     * Reads fields in exactly the order writeToParcel writes them. The trip type name is forced
     * non-null before it is passed to valueOf.
     */
    constructor(parcel: Parcel) : this(
        TripType.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as LocalDate?,
        parcel.readSerializable() as LocalDate?,
        parcel.readSerializable() as LocalDate?,
        PaxSelection.CREATOR.createFromParcel(parcel),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tripType.name)
        parcel.writeString(from)
        parcel.writeString(to)
        parcel.writeString(from2)
        parcel.writeString(to2)
        parcel.writeSerializable(departureDate)
        parcel.writeSerializable(returnDate)
        parcel.writeSerializable(departureDate2)
        // PaxSelection writes its own fields here, and its CREATOR reads them back at the same
        // position.
        passengers.writeToParcel(parcel, flags)
        parcel.writeInt(daysRange)
        // The flag is stored as 1 or 0, and any nonzero int reads back as true.
        parcel.writeInt(if (isDirect) 1 else 0)
        parcel.writeString(mbAccount)
        parcel.writeString(mbPass)
        parcel.writeString(promoCode)
        parcel.writeString(currency)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FlightSearchData> {
        override fun createFromParcel(parcel: Parcel): FlightSearchData {
            return FlightSearchData(parcel)
        }

        override fun newArray(size: Int): Array<FlightSearchData?> {
            return arrayOfNulls(size)
        }
    }
}
