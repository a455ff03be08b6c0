package com.jalvalor.android.event;

/**
 * Exception signalling a failure while loading the airports.
 */
public class AirportsLoaderException extends RuntimeException {

}
