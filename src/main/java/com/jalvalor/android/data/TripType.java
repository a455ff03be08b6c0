/*
 * Lists the kinds of trip as they are named in JSON, each with the string resource used to label
 * it in the UI.
 */
package com.jalvalor.android.data;

import com.jalvalor.android.R;
import com.google.gson.annotations.SerializedName;

public enum TripType {

    /**
     * SerializedName maps JSON "roundtrip" to Return and likewise for the others; a JSON value
     * must match one of these names to map to a constant.
     */
    @SerializedName(value = "roundtrip")
    Return(R.string._booking_return_),

    @SerializedName(value = "oneway")
    Oneway(R.string._booking_one_way_),

    @SerializedName(value = "multitrip")
    MultiStop(R.string._booking_multistop_),

    /**
     * OpenJaw reuses the multistop label, while Unknown and Limited show an empty string.
     */
    @SerializedName(value = "openjaw")
    OpenJaw(R.string._booking_multistop_),

    @SerializedName(value = "unknown")
    Unknown(R.string.empty_string),

    @SerializedName(value = "limited")
    Limited(R.string.empty_string);

    private final int textRes;

    TripType(int textRes) {
        this.textRes = textRes;
    }

    public int getTextRes() {
        return textRes;
    }
}
