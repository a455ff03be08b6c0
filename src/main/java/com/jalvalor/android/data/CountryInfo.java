/*
 * Holds a country's name in several languages along with its code, phone prefix, tlc and key, and
 * picks the name that matches the app's current locale.
 */
package com.jalvalor.android.data;

import com.jalvalor.android.util.SettingsHelper;

public class CountryInfo {
    String el, en, de, fr, it, es, ru, px, code, tlc, key;

    public String getName() {
        String currentLanguage = SettingsHelper.getLocale().getLanguage();
        try {
            // the field named after the current language holds the localized name
            return (String) getClass().getDeclaredField(currentLanguage).get(this);
        } catch (Exception e) {
            // Reached when no field matches the language code, for example "ja", so the English
            // name is used. A matching field that is null is returned as null and does not fall
            // back to English.
            return en;

        }
    }

    public String getCountryCode() {
        return code;
    }

    public String getCountryPhoneCode() {
        return px;
    }

    public String getTLC() {
        return tlc;
    }

    public String getKey() {
        return key;
    }

}
