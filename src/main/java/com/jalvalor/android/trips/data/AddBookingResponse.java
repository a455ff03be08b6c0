package com.jalvalor.android.trips.data;

import com.jalvalor.android.booking.data.Booking;

import java.util.List;

/**
 * Response model for adding booking to My Trips.
 */
public class AddBookingResponse {

    /**
     * Public fields with no defaults. errorMessage and bookings stay null unless set.
     */
    public boolean success;
    public String errorMessage;
    public List<Booking> bookings;
}
