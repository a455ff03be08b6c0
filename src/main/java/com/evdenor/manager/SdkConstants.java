/*
 * Holds package-visible key names and the configuration file name.
 */
package com.evdenor.manager;

public final class SdkConstants {
    static String configFileName = "evdenor_config.json";
    static String switchKey = "switch";
    static String reasonKey = "reason";
}
