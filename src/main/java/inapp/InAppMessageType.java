/*
 * MessageAction writes the constant's name into a Parcel.
 */
package inapp;

/** How an in-app message is shown. */
public enum InAppMessageType {
    ALERT,
    FULLSCREEN,
    INTERSTITIAL,
    BANNER_HEADER,
    BANNER_FOOTER
}
