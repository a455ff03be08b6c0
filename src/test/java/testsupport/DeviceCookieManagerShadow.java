/*
 * Replaces CookieManager.getInstance under Robolectric with a RoboCookieManager made once per
 * application. Its getCookie merges the cookies stored for the full address with those stored
 * under the host's parent domain. Both lookups go through the store's own getCookie, and the
 * merged pairs keep the order in which they were first seen, without duplicates.
 */
package testsupport;

import android.app.Application;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCookieManager;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Robolectric's cookie store, with an address also getting the cookies set for the domain its host lies in
 * (".portal.example" for https://www.portal.example/...), as the device's WebView gives them; Robolectric's store
 * gives an address only the cookies set for names that end with its host. One store for each test's application.
 */
@Implements(CookieManager.class)
public class DeviceCookieManagerShadow extends ShadowCookieManager {
    private static Application owner;
    private static CookieManager store;

    @Implementation
    protected static synchronized CookieManager getInstance() {
        // A different application object means a new test, so the static store is rebuilt and no
        // cookies survive from an earlier test; synchronized keeps two threads from building two
        // stores.
        if (owner != RuntimeEnvironment.getApplication()) {
            owner = RuntimeEnvironment.getApplication();
            store = new RoboCookieManager() {
                @Override
                public String getCookie(String url) {
                    String host = Uri.parse(url).getHost();
                    LinkedHashSet<String> pairs = new LinkedHashSet<>();
                    for (String found : new String[]{super.getCookie(url),
                            host == null || host.indexOf('.') < 0 ? null : super.getCookie(host.substring(host.indexOf('.')))}) {
                        if (found != null) {
                            // Splitting on "; " into a LinkedHashSet drops any pair that both
                            // lookups return and puts the address's own pairs first.
                            pairs.addAll(Arrays.asList(found.split("; ")));
                        }
                    }
                    // Returns null when neither lookup found a cookie.
                    return pairs.isEmpty() ? null : String.join("; ", pairs);
                }
            };
        }
        return store;
    }
}
