/*
 * Models a retrieved booking as nested Booking, Itinerary and Segment objects, each inner instance
 * tied to its enclosing one. The back-references from itinerary to booking and from segment to
 * itinerary are transient, so after deserialization linkItineraries must be called to restore
 * them; it also walks each itinerary's segments through linkSegments. Segments are built from
 * boarding-pass records and offer either marketing or operating carrier codes and flight numbers.
 */
package com.jalvalor.android.booking.data;

import android.text.TextUtils;

import com.jalvalor.android.mbp.data.MBPDao;
import com.jalvalor.android.trips.data.TripType;

import java.io.Serializable;
import java.util.ArrayList;

import org.threeten.bp.ZonedDateTime;

public class Booking implements Serializable {

	public final static String SUCCESS_STATUS = "SUCCESS";
	public final static String ERROR_STATUS = "ERROR";
	
	
	public String pnr;
	public ZonedDateTime lastUpdated;
	public String status;
	public String error;
	public String firstname;
	public String lastname;
	public TripType flightType;
	
	public ArrayList<Itinerary> itineraries = new ArrayList<>();

	/**
	 * Sets every itinerary's booking and then every segment's itinerary; each itinerary's segments
	 * list must be non-null before this runs, since linkSegments iterates it.
	 */
	public void linkItineraries() {
		for (Itinerary it: itineraries) {
			it.booking = this;
			it.linkSegments();
		}
	}
	
	public class Itinerary implements Serializable {

		public transient Booking booking = Booking.this;

		public String id;
		public ArrayList<Segment> segments;

		public ZonedDateTime departureDate;
		public ZonedDateTime arrivalDate;

		public String departureAirportName;
		public String arrivalAirportName;

		public String personalizedMessage;

		public String arrivalAirportCode;
		public String departureAirportCode;

		public void linkSegments() {
			for (Segment s: segments) {
				s.itinerary = this;
			}
		}
		
		public class Segment implements Serializable {

			public transient Itinerary itinerary;
			
			public String id;

			public ZonedDateTime departureDate;
			public ZonedDateTime arrivalDate;
			
			public String departureAirportCode;
			public String arrivalAirportCode;

			public String departureAirportName;
			public String arrivalAirportName;

			public String flightNumber;
			public String carrierCode;

			public String operatedByFlightNumber;
			public String operatedByCarrierCode;
			
			/**
			 * Copies times, airports, flight number and carrier from the boarding-pass record; the
			 * operating fields start as copies of the marketing ones.
			 */
			public Segment(String id, MBPDao segment) {
				this.id = id;
				
				this.departureDate = segment.getDepartureDateTime();
				this.arrivalDate = segment.getArrivalDateTime();
				
				this.departureAirportCode = segment.departureAirportCode;
				this.arrivalAirportCode = segment.arrivalAirportCode;
				
				this.departureAirportName = segment.departureAirportName;
				this.arrivalAirportName = segment.arrivalAirportName;
				
				this.flightNumber = segment.flightNumber;
				this.operatedByFlightNumber = flightNumber;
				
				this.carrierCode = segment.carrierCode;
				this.operatedByCarrierCode = carrierCode;
			}

			private boolean hasValidOperatingAirlineInfo() {
				return !TextUtils.isEmpty(operatedByCarrierCode) && !TextUtils.isEmpty(operatedByFlightNumber);
			}

			/**
			 * Returns the operating carrier only when asked for it and both operating fields are
			 * non-empty; otherwise it returns the marketing carrier.
			 */
			public String getCarrierCode(boolean forOperatingCarrier) {
				if (forOperatingCarrier && hasValidOperatingAirlineInfo()) {
					return operatedByCarrierCode;
				}
				return carrierCode;
			}

			/**
			 * Joins carrier and flight number, skipping empty parts: carrier "XX" with number
			 * "123" gives "XX123", and both empty gives an empty string.
			 */
			public String getDisplayFlightCode() {
				StringBuilder sb = new StringBuilder();
				if (!TextUtils.isEmpty(carrierCode)) {
					sb.append(carrierCode);
				}
				if (!TextUtils.isEmpty(flightNumber)) {
					sb.append(flightNumber);
				}
				return sb.toString();
			}

			public String getFlightNumber(boolean forOperatingCarrier) {
				if (forOperatingCarrier && hasValidOperatingAirlineInfo()) {
					return operatedByFlightNumber;
				}
				return flightNumber;
			}
		}
		
	}
}
