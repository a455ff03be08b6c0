/*
 * Trip types that Gson maps from lowercase JSON values, each with a display name. JSON "roundtrip"
 * becomes the constant Return.
 */
package com.jalvalor.android.trips.data;

import com.google.gson.annotations.SerializedName;

/**
 * Trip type.
 */
public enum TripType {
    @SerializedName("roundtrip")  Return("Roundtrip"),
    @SerializedName("oneway") Oneway("One way"),
    /**
     * MultiStop and OpenJaw share the display name "Multi city", so only the constant tells them
     * apart.
     */
    @SerializedName("multitrip") MultiStop("Multi city"),
    @SerializedName("openjaw") OpenJaw("Multi city"),
    @SerializedName("unknown") Unknown("unknown"),
    @SerializedName("limited") Limited("limited");

    private final String tripTypeName;

    TripType(final String tripTypeName) {
        this.tripTypeName = tripTypeName;
    }

    public String getTripTypeName() {
        return tripTypeName;
    }
}
