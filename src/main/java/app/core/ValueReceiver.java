/*
 * Accepts a value tagged with an integer key, as ValueCallbackStore does.
 */
package app.core;

public interface ValueReceiver {
  void onReceiveValue(int key, Object value);
}
