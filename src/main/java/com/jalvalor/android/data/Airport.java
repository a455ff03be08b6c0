/*
 * An airport entry that is keyed by value and shown by label, with an optional country code and
 * mappings. Airports sort by label and are equal only when all four fields match.
 */
package com.jalvalor.android.data;

import java.io.Serializable;

public class Airport implements Serializable, Comparable<Airport> {

    public String value;
    public String label;
    public String countrycode;
    public String mappings;

    /**
     * Only value and label are set here; countrycode and mappings stay null until they are
     * assigned directly.
     */
    public Airport(String value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public int compareTo(Airport another) {
        if (another == null) {
            return -1;
        }
        // Orders airports alphabetically by label, so "Athens" sorts before "Berlin". Both labels
        // must be non-null, or the comparison throws.
        return this.label.compareTo(another.label);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Airport airport = (Airport) o;

        // Each field is compared null-safely: two nulls count as equal, while a null and a
        // non-null do not.
        if (value != null ? !value.equals(airport.value) : airport.value != null) return false;
        if (label != null ? !label.equals(airport.label) : airport.label != null) return false;
        if (mappings != null ? !mappings.equals(airport.mappings) : airport.mappings != null) return false;
        return countrycode != null ? countrycode.equals(airport.countrycode) : airport.countrycode == null;

    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the usual multiplier of 31, counting null
        // as 0, so equal airports always hash alike.
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (mappings != null ? mappings.hashCode() : 0);
        result = 31 * result + (countrycode != null ? countrycode.hashCode() : 0);
        return result;
    }
}
