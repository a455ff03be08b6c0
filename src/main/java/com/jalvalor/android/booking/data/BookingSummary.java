/*
 * Plain holder for passenger name, booking reference, flight identity and date, plus success and
 * failure script strings.
 */
package com.jalvalor.android.booking.data;

public class BookingSummary {

	public String firstName;
	public String lastName;
	public String pnr;
	public String carrierCode;
	public String flightNumber;
	public String flightDate;
	public String failJS;
	public String successJS;
	
}
