/*
 * Wraps a private preferences file that holds the analytics and promo-notification switches. init
 * creates the single instance once, removes fourteen leftover keys named by LegacyField and logs
 * how long that took; getInstance returns null until init has run. Each setting is stored under
 * its enum constant's name, so renaming a constant loses the stored value.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import app.config.DefaultLocale;

public class SettingsHelper {
  enum Setting {
    LANGUAGE,
    ANALYTICS_ENABLED,
    PROMO_NOTIFICATIONS_ENABLED
  }

  @Deprecated
  private enum LegacyField {
    TITLE,
    LAST_NAME,
    FIRST_NAME,
    DATE_OF_BIRTH,
    NATIONALITY,
    MOBILE_COUNTRY_PREFIX,
    MOBILE_NUMBER,
    EMAIL,
    PASS_NUMBER,
    PASS_EXPIRY,
    ID_CARD_NUMBER,
    ID_CARD_COUNTRY,
    MILES_MEMBER_ID,
    MILES_PASSWORD
  }

  private static final String TAG = "g1";

  private static SettingsHelper instance;
  private final SharedPreferences preferences;
  private final Context context;

  private SettingsHelper(Context context) {
    this.context = context;
    this.preferences = context.getSharedPreferences("settings_helper", Context.MODE_PRIVATE);
  }

  /**
   * All removals go into one editor, and apply writes them asynchronously; any exception is
   * printed and init carries on.
   */
  private void clearLegacyFields() {
    try {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.remove(LegacyField.TITLE.name());
      editor.remove(LegacyField.LAST_NAME.name());
      editor.remove(LegacyField.FIRST_NAME.name());
      editor.remove(LegacyField.DATE_OF_BIRTH.name());
      editor.remove(LegacyField.NATIONALITY.name());
      editor.remove(LegacyField.MOBILE_COUNTRY_PREFIX.name());
      editor.remove(LegacyField.MOBILE_NUMBER.name());
      editor.remove(LegacyField.EMAIL.name());
      editor.remove(LegacyField.PASS_NUMBER.name());
      editor.remove(LegacyField.PASS_EXPIRY.name());
      editor.remove(LegacyField.ID_CARD_NUMBER.name());
      editor.remove(LegacyField.ID_CARD_COUNTRY.name());
      editor.remove(LegacyField.MILES_MEMBER_ID.name());
      editor.remove(LegacyField.MILES_PASSWORD.name());
      editor.apply();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static SettingsHelper getInstance() {
    return instance;
  }

  public static SettingsHelper init(Context context) {
    // Later calls return the existing instance and ignore the new context.
    if (instance == null) {
      // currentThreadTimeMillis counts this thread's running time, not wall-clock time, so the
      // logged figure leaves out time the thread spent waiting.
      long start = SystemClock.currentThreadTimeMillis();
      instance = new SettingsHelper(context);
      instance.clearLegacyFields();
      Log.d(TAG, "Init SettingsHelper time:" + (SystemClock.currentThreadTimeMillis() - start));
    }
    return instance;
  }

  public boolean isAnalyticsEnabled() {
    // When the flag was never written, the default comes from
    // DefaultLocale.analyticsEnabledByDefault.
    return this.preferences.getBoolean(Setting.ANALYTICS_ENABLED.name(), DefaultLocale.analyticsEnabledByDefault);
  }

  public boolean isPromoNotificationsEnabled() {
    // Promo notifications default to on.
    return this.preferences.getBoolean(Setting.PROMO_NOTIFICATIONS_ENABLED.name(), true);
  }

  public void setAnalyticsEnabled(boolean enabled) {
    this.preferences.edit().putBoolean(Setting.ANALYTICS_ENABLED.name(), enabled).apply();
    // Also passes the choice to the preference store's collection switch once the local write is
    // queued.
    DefaultBaseComponents.INSTANCE.getPreferenceStore().setCollectionEnabled(enabled);
  }

  public void setPromoNotificationsEnabled(boolean enabled) {
    this.preferences.edit().putBoolean(Setting.PROMO_NOTIFICATIONS_ENABLED.name(), enabled).apply();
  }
}
