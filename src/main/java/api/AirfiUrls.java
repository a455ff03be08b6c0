/*
 * Builds the box's URLs from a base chosen on each call: a fixed default host, or an airfi folder
 * under the base system property when that is set. Each nested class appends its own encoded API
 * path to that base.
 */
package api;

import android.net.Uri;

import app.api.Endpoints;

/**
 * Addresses of the AirFi box, the in-flight Wi-Fi server reached on the cabin network. Under the
 * setting app.api.Endpoints.BASE_PROPERTY (tests, start command) the box is the stand-in backend's
 * "airfi/" folder.
 */
public final class AirfiUrls {
    private AirfiUrls() {
    }

    public static Uri getBoxUri() {
        // Read on every call, so a change to the property applies to the next URL built.
        String base = System.getProperty(Endpoints.BASE_PROPERTY);
        if (base == null || base.isEmpty()) {
            return Uri.parse("http://airfi.box/");
        }
        // Adds a missing slash, so the folder becomes a child of the base rather than being glued
        // onto its last segment.
        return Uri.parse(base.endsWith("/") ? base + "airfi/" : base + "/airfi/");
    }

    /** Answers 200 while the box is reachable. */
    public static class AirfiBoxCheckUrl {
        public Uri getUri() {
            return getBoxUri().buildUpon().appendEncodedPath("api/presence").build();
        }
    }

    /** Registers this device with the box (200, or 304 when already registered). */
    public static class AirfiRegisterUrl {
        public Uri getUri() {
            return getBoxUri().buildUpon().appendEncodedPath("api/register").build();
        }
    }
}
