/*
 * Serializable, Gson-mapped metadata for one boarding pass: passenger, flight, airports, times,
 * seat, barcode text and ancillary services. The ancillary list is polymorphic, and a static
 * RuntimeTypeAdapterFactory reads each element's "type" property to pick the subclass.
 * getDisplayFlightCode and isFastTrackBookable derive values from the fields. The copy constructor
 * copies every field by reference.
 */
package com.jalvalor.android.mbp.data;

import kotlin.collections.CollectionsKt;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;


import org.threeten.bp.ZonedDateTime;

public final class MBPMetaData implements Serializable {

    public static String ANCILLARY_TYPE_PROPERTY = "type", ANCILLARY_TYPE_FAST_TRACK = "fastTrack";

    /**
     * Only takes effect when registered on the Gson instance that parses the JSON; an element
     * whose "type" is "fastTrack" becomes FastTrackAncillaryInfo.
     */
    public static com.google.gson.TypeAdapterFactory TypeAdapterFactory = RuntimeTypeAdapterFactory
            .of(AncillaryServiceInfo.class, ANCILLARY_TYPE_PROPERTY, UnknownAncillaryServiceInfo.class)
            .registerSubtype(FastTrackAncillaryInfo.class, ANCILLARY_TYPE_FAST_TRACK);

    public String id;
    public long timestamp;
    public boolean isNew;
    public boolean isBoardingPass;

    public String name;
    public String eTicketIndicator;
    public String eTicketNumber;
    public String pnr;
    public String fqtv;
    public String baggage;
    public String terminal;
    public String gate;
    public Airport destination;
    public Airport origin;
    public ZonedDateTime boardingDate;
    public ZonedDateTime departureDate;
    public ZonedDateTime arrivalDate;
    public String carrierCode;
    public String flightNumber;
    public CabinClass cabinClass;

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
    public List<AncillaryServiceInfo> ancillaryServices;
    public String segmentTattoo;
    public String passengerTattoo;
    public String firstName;
    public String lastName;
    public boolean inAppRatingsEnabled;

    public MBPMetaData() {
    }

    /**
     * Joins the trimmed carrier code with the untrimmed flight number, skipping whichever is null
     * or empty. For example, " A3" and "650" give "A3650", and two nulls give "".
     */
    public String getDisplayFlightCode() {
        StringBuilder s = new StringBuilder();
        if (!TextUtils.isEmpty(carrierCode)) {
            s.append(carrierCode.trim());
        }
        if (!TextUtils.isEmpty(flightNumber)) {
            s.append(flightNumber);
        }
        return s.toString();
    }

    /**
     * True only when the list is non-null and holds at least one FastTrack entry that is not
     * booked. For example, [unknown, fastTrack booked=true] gives false, while adding a fastTrack
     * entry with booked=false gives true.
     */
    public Boolean isFastTrackBookable() {
        return ancillaryServices != null &&
                CollectionsKt.any(ancillaryServices, info -> info instanceof FastTrackAncillaryInfo &&
                        !((FastTrackAncillaryInfo)info).booked);
    }

    /**
     * Key/value pair; MBPSQLHelper stores the key as the airport code and the value as the airport
     * name.
     */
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

    public static class CabinClass implements Serializable {
        /**
         * Package-private fields, so only this package or Gson reflection can set them.
         */
        String key;
        String value;
    }

    /**
     * Copies fields by reference: the Airport, CabinClass and ancillaryServices objects are shared
     * with the original, so changing one of them shows through both copies. A null original throws
     * NullPointerException.
     */
    public MBPMetaData(MBPMetaData original) {
        this.id = original.id;
        this.timestamp = original.timestamp;
        this.isNew = original.isNew;
        this.isBoardingPass = original.isBoardingPass;
        this.name = original.name;
        this.eTicketIndicator = original.eTicketIndicator;
        this.eTicketNumber = original.eTicketNumber;
        this.pnr = original.pnr;
        this.fqtv = original.fqtv;
        this.baggage = original.baggage;
        this.terminal = original.terminal;
        this.gate = original.gate;
        this.destination = original.destination;
        this.origin = original.origin;
        this.boardingDate = original.boardingDate;
        this.departureDate = original.departureDate;
        this.arrivalDate = original.arrivalDate;
        this.carrierCode = original.carrierCode;
        this.flightNumber = original.flightNumber;
        this.cabinClass = original.cabinClass;
        this.seatNumber = original.seatNumber;
        this.seatNumberShort = original.seatNumberShort;
        this.sequenceNumber = original.sequenceNumber;
        this.passengerStatus = original.passengerStatus;
        this.nameFull = original.nameFull;
        this.uuid = original.uuid;
        this.fqtvForMBP = original.fqtvForMBP;
        this.barcodeFooter = original.barcodeFooter;
        this.barcodeContentText = original.barcodeContentText;
        this.did = original.did;
        this.namePretty = original.namePretty;
        this.ancillaryServices = original.ancillaryServices;
        this.segmentTattoo = original.segmentTattoo;
        this.passengerTattoo = original.passengerTattoo;
        this.firstName = original.firstName;
        this.lastName = original.lastName;
        this.inAppRatingsEnabled = original.inAppRatingsEnabled;
    }

    /**
     * Empty base type; the concrete subclass comes from the "type" property through
     * TypeAdapterFactory.
     */
    public abstract static class AncillaryServiceInfo implements Serializable {}

    public static class UnknownAncillaryServiceInfo extends AncillaryServiceInfo {}

    public static class FastTrackAncillaryInfo extends AncillaryServiceInfo {
        /**
         * Read by isFastTrackBookable; only entries with booked false count as bookable.
         */
        public boolean booked;

        public FastTrackAncillaryInfo(boolean booked) {
            this.booked = booked;
        }
    }



}
