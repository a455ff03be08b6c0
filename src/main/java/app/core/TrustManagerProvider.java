/*
 * Builds one FallbackTrustManager on the first request and caches it in a static field. It reads a
 * certificate from a raw resource, puts it into an empty key store under the alias "ca", and
 * passes that store to the fallback constructor. Any failure while loading leaves the store null,
 * so only the platform check remains.
 */
package app.core;

import android.content.Context;

import app.res.IntegerResourceIds;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.X509TrustManager;

public class TrustManagerProvider {
  private static X509TrustManager trustManager;

  private static KeyStore buildKeyStore(Certificate caCert) {
    try {
      if (caCert != null) {
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream and a null password creates an empty store ready for entries.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", caCert);
        return keyStore;
      }
    } catch (Exception ignored) {
    }
    return null;
  }

  public static X509TrustManager getTrustManager(Context context)
      throws KeyStoreException, NoSuchAlgorithmException {
    if (trustManager == null) {
      Certificate caCert = loadCertificate(context);
      KeyStore fallbackStore = buildKeyStore(caCert);
      trustManager = new FallbackTrustManager(fallbackStore);
    }
    return trustManager;
  }

  private static Certificate loadCertificate(Context context) {
    Certificate caCert = null;
    try {
      if (context != null) {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // If the resource cannot be read as an X.509 certificate, the exception is swallowed and
        // null is returned.
        InputStream caInput = context.getResources().openRawResource(IntegerResourceIds.maxItemsIntegerId);
        caCert = cf.generateCertificate(caInput);
        caInput.close();
      }
    } catch (Exception ignored) {
    }
    return caCert;
  }
}
