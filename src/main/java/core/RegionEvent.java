/*
 * Enter and exit actions, kept separately for geofences and for beacons.
 */
package core;

/** Geofence and beacon event actions, sent as a batch when tracked. */
public enum RegionEvent {
    GEOFENCE_ENTRY,
    GEOFENCE_EXIT,
    BEACON_ENTRY,
    BEACON_EXIT
}
