/*
 * Reads its close button drawable id from res.R.
 */
package resources;

import res.R;

/** Drawables of the push SDK's in-app messages. */
public final class Drawables {
    public static int closeButton = R.drawable.evdenor_close_button;
}
