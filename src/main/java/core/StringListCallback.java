/*
 * Callback that delivers a list of strings as one result.
 */
package core;

import java.util.List;

public interface StringListCallback {
    public void onResult(List<String> value);
}
