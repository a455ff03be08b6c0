/*
 * Declares one call that takes a context, a UUID and a DeviceInfo2, and returns an x7.a_2 of Void.
 */
package app.work;

import android.content.Context;

import java.util.UUID;

public interface ForegroundUpdater {
  x7.a_2<Void> updateForeground(
      Context context,
      UUID id,
      DeviceInfo2 info);
}
