/*
 * Creates a NotificationChannel from an id, a display name and an importance level, nothing more.
 */
package app.core;

import android.app.NotificationChannel;

public final class NotificationChannels {
  public static NotificationChannel create(String id, CharSequence name, int importance) {
    return new NotificationChannel(id, name, importance);
  }
}
