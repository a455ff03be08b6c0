/*
 * Holds booking lookup fields (PNR, names, carrier, flight number and flight date as text) plus
 * successJS and failJS strings.
 */
package com.jalvalor.android.data;

public class BookingSummary {
    public String pnr;
    public String lastName;
    public String carrierCode;
    public String flightNumber;
    public String firstName;
    public String flightDate;

    public String successJS;
    public String failJS;

}
