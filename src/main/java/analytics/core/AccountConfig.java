/*
 * The failure reasons that a batch send reports, one per cause.
 */
package analytics.core;

/** Why an analytics batch send failed. */
public enum AccountConfig {
    ORA_SEND_EXCEPTION,
    ORA_SEND_DATA_EXCEPTION,
    INVALID_CONFIG
}
