/*
 * Lists nine event categories as plain constants with no fields.
 */
package core;

public enum EventType {
    REGISTER,
    UNREGISTER,
    ENGAGEMENT,
    EVENT,
    OCX_EVENT,
    UNKNOWN,
    CONVERSION,
    CRASH_REPORT,
    PUSH_CONVERSION,
}
