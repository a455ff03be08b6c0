/*
 * Reports one of three outcomes, success, failure or cancellation, with no data.
 */
package app.core;

public interface Callback {
  void onSuccess();

  void onFail();

  void onCancel();
}
