/*
 * Callback interface that delivers one boolean result to its caller.
 */
package core;

public interface BooleanListener {

  public void onResult(boolean value);
}
