/*
 * Looks up the callback stored under a request code and hands it the value; codes with no stored
 * callback are ignored.
 */
package app.core;

import android.util.SparseArray;
import android.webkit.ValueCallback;

public class ValueCallbackStore extends SparseArray<ValueCallback> implements ValueReceiver {
  @Override
  public void onReceiveValue(int requestCode, Object object) {
    final ValueCallback callback = get(requestCode);
    if (callback != null) {
      callback.onReceiveValue(object);
    }
  }
}
