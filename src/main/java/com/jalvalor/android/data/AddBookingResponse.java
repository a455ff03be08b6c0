/*
 * Holds the result of adding a booking: a success flag, an error message and the bookings
 * returned.
 */
package com.jalvalor.android.data;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class AddBookingResponse {
    public boolean success;

    public String errorMessage;

    public List<Booking> bookings;
}
