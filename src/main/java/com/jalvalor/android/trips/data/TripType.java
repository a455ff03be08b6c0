package com.jalvalor.android.trips.data;

import oa.c_2;

/**
 * Trip type.
 */
public enum TripType {
    /**
     * MultiStop and OpenJaw share the display name "Multi city". getTripTypeName therefore does
     * not identify a constant.
     */
    @c_2("roundtrip")  Return("Roundtrip"),
    @c_2("oneway") Oneway("One way"),
    @c_2("multitrip") MultiStop("Multi city"),
    @c_2("openjaw") OpenJaw("Multi city"),
    @c_2("unknown") Unknown("unknown"),
    @c_2("limited") Limited("limited");

    private final String tripTypeName;

    TripType(final String tripTypeName) {
        this.tripTypeName = tripTypeName;
    }

    public String getTripTypeName() {
        return tripTypeName;
    }
}
