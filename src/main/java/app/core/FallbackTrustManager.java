/*
 * Validates certificate chains against the platform's default trust store. When that store rejects
 * a chain, it tries a second trust manager built from an extra key store. Both managers are
 * created once in the constructor, and a null key store leaves only the platform check.
 */
package app.core;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Checks the system trust store first and falls back to the given key store.
public class FallbackTrustManager implements X509TrustManager {
  private final X509TrustManager primaryTrustManager;
  private final X509TrustManager fallbackTrustManager;

  FallbackTrustManager(KeyStore fallbackKeyStore)
      throws NoSuchAlgorithmException, KeyStoreException {
    TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
    // Initialising with a null KeyStore makes the factory use the platform's default trust
    // anchors; the first manager it returns is taken as the X509 one.
    tmf.init((KeyStore) null);
    primaryTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];

    if (fallbackKeyStore != null) {
      tmf = TrustManagerFactory.getInstance("X509");
      tmf.init(fallbackKeyStore);
      fallbackTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
    } else {
      fallbackTrustManager = null;
    }
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    try {
      primaryTrustManager.checkClientTrusted(chain, authType);
    } catch (CertificateException e) {
      try {
        // Throwing e here lands in the catch below, so a missing fallback and a failing fallback
        // end the same way.
        if (fallbackTrustManager == null) throw e;
        fallbackTrustManager.checkClientTrusted(chain, authType);
      } catch (Exception ignored) {
        // Rethrows the primary check's exception, so callers see why the platform store rejected
        // the chain; the fallback's own error is discarded.
        throw e;
      }
    }
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    try {
      primaryTrustManager.checkServerTrusted(chain, authType);
    } catch (CertificateException e) {
      try {
        // Same order as the client check: platform store first, then the fallback, and the
        // original exception is rethrown if both fail.
        if (fallbackTrustManager == null) throw e;
        fallbackTrustManager.checkServerTrusted(chain, authType);
      } catch (Exception ignored) {
        throw e;
      }
    }
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return new X509Certificate[0];
  }
}
