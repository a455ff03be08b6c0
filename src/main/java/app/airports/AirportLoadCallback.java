/*
 * Adapts a repository request so that, once a response parses into a non-empty airport list,
 * onParsed passes that list to an optional callback.
 */
package app.airports;

import com.jalvalor.android.booking.data.Airport;

import java.util.ArrayList;

class AirportLoadCallback extends AirportRepository.AirportRequest {

    final AirportRepository repository;
    final AirportRepository.AirportsCallback callback;


    AirportLoadCallback(AirportRepository repo, String key, AirportRepository.AirportsCallback callback) {
        // AirportRequest is an inner class, so its constructor must be bound to the enclosing
        // repository.
        repo.super(key);
        this.repository = repo;
        this.callback = callback;
    }

    @Override
    public void onParsed(ArrayList<Airport> airports) {
        if (callback != null) {
            callback.onAirports(airports);
        }
    }
}
