/*
 * Carries one passenger's flight record as nullable fields and lets Android pass it between
 * components through Parcelable. writeToParcel flattens the fields in declaration order, and the
 * Parcel constructor, reached through CREATOR.createFromParcel, reads them back in that same
 * order. getDBIdentifyingFields picks out a fixed subset of fields for use as an identifying key.
 */
package com.jalvalor.android.healthcertificate.data

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RequiresApi

data class Passenger(
        val namefull: String?,
        val pnr: String?,
        val carrier: String?,
        val did: String?,
        val fname: String?,
        val lname: String?,
        val flightno: String?,
        val seatno: String?,
        val departuredate: Long = 0L,
        val ishealthcertificatevalidated: Boolean?,
        val pt: String?,
        val st: String?,
        val departure: String?,
        val arrival: String?,
        val boardingpass: String?
) : Parcelable {
        /**
         * Reads must match the write order in writeToParcel exactly, because moving or adding a
         * field on one side only shifts every later value into the wrong property.
         */
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readByte() > 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
        ) { }

        /**
         * Returns pnr, carrier, flightno, fname and lname in this fixed order and keeps null
         * entries, so callers can rely on each position.
         */
        fun getDBIdentifyingFields(): Array<String?> {
                return arrayOf(pnr, carrier, flightno, fname, lname)
        }

        @RequiresApi(Build.VERSION_CODES.KITKAT)
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(namefull)
                parcel.writeString(pnr)
                parcel.writeString(carrier)
                parcel.writeString(did)
                parcel.writeString(fname)
                parcel.writeString(lname)
                parcel.writeString(flightno)
                parcel.writeString(seatno)
                parcel.writeLong(departuredate)
                // Both false and null write 0, so a null flag comes back as false after a round
                // trip.
                parcel.writeByte(if (ishealthcertificatevalidated == true) 1 else 0)
                parcel.writeString(pt)
                parcel.writeString(st)
                parcel.writeString(departure)
                parcel.writeString(arrival)
                parcel.writeString(boardingpass)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android looks up this static field by the name CREATOR to rebuild Passenger objects from
         * a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Passenger> {
                @RequiresApi(Build.VERSION_CODES.KITKAT)
                override fun createFromParcel(parcel: Parcel): Passenger {
                        return Passenger(parcel)
                }

                override fun newArray(size: Int): Array<Passenger?> {
                        return arrayOfNulls(size)
                }
        }
}
