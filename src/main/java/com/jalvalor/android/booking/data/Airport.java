/*
 * Represents one airport choice as a code value with a display label, plus optional location,
 * currency, provider and country details. Two airports are equal when value, label, mappings and
 * country code all match, while sorting uses the label alone.
 */
package com.jalvalor.android.booking.data;

import java.io.Serializable;

public class Airport implements Comparable<Airport>, Serializable {

	public String value;
	public String label;
	
	public String currency; 
	public String lat;
	public String lon;
	public String provider;

	public String mappings;
	public String countrycode;
	public String countryname;
	
	public Airport(String value, String label) {
		this.value = value;
		this.label = label;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Airport airport = (Airport) o;

		if (value != null ? !value.equals(airport.value) : airport.value != null)
			return false;
		if (label != null ? !label.equals(airport.label) : airport.label != null)
			return false;
		if (mappings != null ? !mappings.equals(airport.mappings) : airport.mappings != null)
			return false;
		return countrycode != null ? countrycode.equals(airport.countrycode) : airport.countrycode == null;

	}

	public boolean getIsDohop() {
		// True only when a provider is set and is neither empty nor "A3"; a null provider gives
		// false.
		return provider != null && !provider.equals("A3") && !provider.equals("");
	}

	@Override
	public int hashCode() {
		// Combines the same four fields that equals compares, so equal airports hash alike;
		// currency, coordinates, provider and country name do not affect it.
		int result = value != null ? value.hashCode() : 0;
		result = 31 * result + (label != null ? label.hashCode() : 0);
		result = 31 * result + (mappings != null ? mappings.hashCode() : 0);
		result = 31 * result + (countrycode != null ? countrycode.hashCode() : 0);
		return result;
	}

	@Override
	public int compareTo(Airport another) {
		if (another == null) return -1;
		
		return this.label.compareTo(another.label);
	}
}
