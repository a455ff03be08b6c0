/*
 * Single callback that the airport search list uses to hand its choice to its host.
 */
package picker;

import com.jalvalor.android.booking.data.Airport;

/**
 * Host of the airport search list: gets the picked airport, or null when the pick is cancelled.
 */
public interface AirportPickListener {
    void onAirportSelected(Airport airport);
}
