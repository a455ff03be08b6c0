/*
 * Replaces LocationServices.getFusedLocationProviderClient under Robolectric with a dynamic proxy
 * of the client interface. Code that asks for a last location gets a task that has already
 * completed with a null Location. The proxy answers only getLastLocation, matched by name; any
 * other method throws UnsupportedOperationException naming that method.
 */
package com.bridavia.standin.ebt;

/*
 * Stand-in for Google Play services' fused location provider (a service this JVM does not have): a Robolectric
 * shadow of LocationServices whose client knows no last location. Only getLastLocation is answered.
 */

import android.content.Context;
import android.location.Location;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Proxy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        // Each call builds a new proxy and ignores the context. The proxy keeps no state, so every
        // client behaves the same.
        return (FusedLocationProviderClient) Proxy.newProxyInstance(
                FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class},
                (proxy, method, args) -> {
                    // The match is by name alone, so every overload gets the same successful task
                    // with no location.
                    if (method.getName().equals("getLastLocation")) return Tasks.forResult((Location) null);
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
