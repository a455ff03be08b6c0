/*
 * A booking with passenger names, PNR, trip type, status, error text and last-update time, holding
 * itineraries that each hold flight segments with airports, times and flight numbers. Every level
 * implements Serializable, so a booking can be passed or stored as one object graph.
 */
package com.jalvalor.android.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.threeten.bp.ZonedDateTime;

@SuppressWarnings("WeakerAccess")
public class Booking implements Serializable {

    /**
     * ERROR_STATUS and SUCCESS_STATUS are the two status values declared here; the status field
     * itself is a free string.
     */
    public static final String ERROR_STATUS = "ERROR";

    public TripType flightType;

    public String firstname;

    public String lastname;

    public String status;

    public String error;

    public String pnr;

    public ZonedDateTime lastUpdated;

    public ArrayList<Itinerary> itineraries;

    public static final String SUCCESS_STATUS = "SUCCESS";


    /**
     * Itinerary is a non-static inner class, so each one keeps a reference to its enclosing
     * Booking, and each Segment keeps one to its Itinerary. Java serialization of one object
     * therefore writes its enclosing objects too.
     */
    public class Itinerary implements Serializable {

        public String arrivalAirportCode;

        public String arrivalAirportName;

        public ZonedDateTime arrivalDate;

        public String departureAirportCode;

        public String departureAirportName;

        public ZonedDateTime departureDate;

        public String id;

        /**
         * Because these are transient, Java serialization skips pnr and lastname, and they come
         * back null after deserialization.
         */
        public transient String pnr;

        public transient String lastname;

        public ArrayList<Segment> segments;

        public class Segment implements Serializable {
            public String arrivalAirportCode;

            public String arrivalAirportName;

            public ZonedDateTime arrivalDate;

            public String carrierCode;

            public String departureAirportCode;

            public String departureAirportName;

            public ZonedDateTime departureDate;

            public String flightNumber;

            public String id;

            /**
             * Joins carrier code and flight number with no separator and skips null or empty
             * parts: "A3" and "0317" give "A30317", and both missing give "". Unlike the
             * MBPMetaData version, this one does not trim the carrier code.
             */
            public String getDisplayFlightCode() {
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(carrierCode)) {
                    builder.append(carrierCode);
                }
                if (!TextUtils.isEmpty(flightNumber)) {
                    builder.append(flightNumber);
                }
                return builder.toString();
            }
        }
    }
}
