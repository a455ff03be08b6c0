/*
 * Shadows the shared base of Android's NFC tag technologies so that connecting depends on one
 * static flag. connect() throws IOException while the flag is false, isConnected() returns the
 * flag, and close() does nothing.
 */
package com.bridavia.standin.ebt;

/*
 * Part of the stand-in bag tag (BagTagStandIn): the tag's side of an NFC-A link. Android talks to a tag through
 * the NFC service, which Robolectric does not have; this shadow of the tag technologies answers connect() and
 * isConnected() from whether the stand-in tag is in the phone's NFC field.
 */

import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowNfcTagTechnology {

    /**
     * Because the flag is static, it applies to every tag object in the process. It is volatile so
     * that a write on one thread is seen by the thread that calls connect().
     */
    static volatile boolean tagInField;

    @Implementation
    protected void connect() throws IOException {
        if (!tagInField) throw new IOException("Tag was lost.");
    }

    @Implementation
    protected boolean isConnected() {
        return tagInField;
    }

    @Implementation
    protected void close() {}
}
