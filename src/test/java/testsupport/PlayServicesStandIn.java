/*
 * Supplies two Robolectric shadows. GoogleApiAvailability always reports Play services as
 * available. FirebaseMessaging gets a single shared instance whose getToken completes at once with
 * the fixed TOKEN. Code that asks for the push token therefore always receives the same value,
 * which tests can match against what the backend stored.
 */
package testsupport;

/*
 * Stand-in for a device's Google Play services (this JVM has none): Robolectric shadows under which
 * GoogleApiAvailability finds them and FirebaseMessaging hands out this device's push token, as the service would.
 */

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class PlayServicesStandIn {
    /**
     * The push token that every getToken returns; tests look the device up in the backend's data
     * under this key.
     */
    public static final String TOKEN = "fcm-token-of-this-device";

    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(android.content.Context context) {
            return 0;  // ConnectionResult.SUCCESS
        }
    }

    @Implements(FirebaseMessaging.class)
    public static class Messaging {
        private static FirebaseMessaging instance;

        /** One instance, made without the Firebase app the real one is built from (then given its shadow). */
        @Implementation
        protected static synchronized FirebaseMessaging getInstance() throws Exception {
            if (instance == null) {
                // allocateInstance creates the object without running any constructor, so none of
                // FirebaseMessaging's own setup runs; the Unsafe instance is reached by reflection
                // on its theUnsafe field.
                java.lang.reflect.Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                unsafe.setAccessible(true);
                instance = (FirebaseMessaging) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(FirebaseMessaging.class);
                // Calling $$robo$init sets up the shadow state a constructor call would otherwise
                // have created, so the @Implementation methods below answer for this instance.
                java.lang.reflect.Method shadow = FirebaseMessaging.class.getDeclaredMethod("$$robo$init");
                shadow.setAccessible(true);
                shadow.invoke(instance);
            }
            return instance;
        }

        @Implementation
        protected Task<String> getToken() {
            // Tasks.forResult gives a task that has already succeeded, so listeners added to it
            // run without waiting on anything.
            return Tasks.forResult(TOKEN);
        }
    }
}
