/*
 * Describes one mobile boarding pass: passenger and ticket details, origin and destination
 * airports, boarding, departure and arrival times, flight code, cabin class, seat and barcode
 * text. The copy constructor duplicates every field into a new instance, and getDisplayFlightCode
 * builds the carrier-plus-number label for the flight. The nested Airport and CabinClass types are
 * plain key/value pairs, separate from the top-level Airport class.
 */
package com.jalvalor.android.data;

import android.text.TextUtils;

import java.io.Serializable;

import org.threeten.bp.ZonedDateTime;

public final class MBPMetaData implements Serializable {
    public String id;
    public long timestamp;
    public boolean isNew;

    public boolean isBoardingPass;

    //Base info
    public String name;
    public String eTicketIndicator;
    public String eTicketNumber;
    public String pnr;
    public String fqtv;
    public String baggage;
    public String terminal;
    public String gate;

    // Flight info
    public Airport destination;
    public Airport origin;
    public ZonedDateTime boardingDate;
    public ZonedDateTime departureDate;
    public ZonedDateTime arrivalDate;
    public String carrierCode; // eg A3
    public String flightNumber; // eg 0317
    public CabinClass cabinClass;

    // Seat Info
    public String seatNumber;
    public String seatNumberShort;
    public String sequenceNumber;

    public String passengerStatus;
    public String nameFull;
    public String uuid;
    public String fqtvForMBP;
    public String barcodeFooter;
    public String barcodeContentText;
    public String did;
    public String namePretty;



    /**
     * Leaves every field at its default: null references, a timestamp of 0 and both flags false.
     */
    public MBPMetaData() {

    }

    /**
     * Copies field by field from a source that must not be null. Airports and cabin class are
     * shared with the source rather than duplicated, so a change to a shared Airport or CabinClass
     * shows in both copies. ZonedDateTime is immutable, so sharing the dates cannot alter either
     * copy. A field added to the class must also be added here, or copies will leave it at its
     * default.
     */
    public MBPMetaData(MBPMetaData origin) {
        this.id = origin.id;
        this.timestamp = origin.timestamp;
        this.isNew = origin.isNew;
        this.isBoardingPass = origin.isBoardingPass;
        this.name = origin.name;
        this.eTicketIndicator = origin.eTicketIndicator;
        this.eTicketNumber = origin.eTicketNumber;
        this.pnr = origin.pnr;
        this.fqtv = origin.fqtv;
        this.baggage = origin.baggage;
        this.terminal = origin.terminal;
        this.gate = origin.gate;
        this.destination = origin.destination;
        this.origin = origin.origin;
        this.boardingDate = origin.boardingDate;
        this.departureDate = origin.departureDate;
        this.arrivalDate = origin.arrivalDate;
        this.carrierCode = origin.carrierCode;
        this.flightNumber = origin.flightNumber;
        this.cabinClass = origin.cabinClass;
        this.seatNumber = origin.seatNumber;
        this.seatNumberShort = origin.seatNumberShort;
        this.sequenceNumber = origin.sequenceNumber;
        this.passengerStatus = origin.passengerStatus;
        this.nameFull = origin.nameFull;
        this.uuid = origin.uuid;
        this.fqtvForMBP = origin.fqtvForMBP;
        this.barcodeFooter = origin.barcodeFooter;
        this.barcodeContentText = origin.barcodeContentText;
        this.did = origin.did;
        this.namePretty = origin.namePretty;
    }

    /**
     * Trims only the carrier code before appending the flight number, so " A3 " and "0317" give
     * "A30317". Null or empty parts are skipped, so a pass with both missing yields "".
     */
    public String getDisplayFlightCode() {
        StringBuilder displayCode = new StringBuilder();
        if (!TextUtils.isEmpty(carrierCode)) {
            displayCode.append(carrierCode.trim());
        }
        if (!TextUtils.isEmpty(flightNumber)) {
            displayCode.append(flightNumber);
        }
        return displayCode.toString();
    }

    public static class Airport implements Serializable {
        public String key;
        public String value;

        public Airport() {

        }

        public Airport(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * key and value are package-private, so code outside this package cannot read them directly.
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue", "unused"})
    public static class CabinClass implements Serializable {
        String key;
        String value;
    }

}
