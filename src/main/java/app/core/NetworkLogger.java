/*
 * Static logging helpers that format messages and send them to the settings component's log. They
 * also record exceptions, except cancellations, unknown hosts, and SSL or timeout errors while
 * offline. init must store the application context before isNetworkAvailable is called;
 * logException checks for a missing context itself. logFailure feeds logResponse and logException,
 * and both end in log.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import com.koushikdutta.ion.Response;

public class NetworkLogger {
  private static Context appContext;

  /**
   * Logs the response first, then the exception with logMessage as its tag; either part is skipped
   * when it is null.
   */
  public static void logFailure(String logMessage, Response result, Exception ex) {
    if (result != null) {
      logResponse(logMessage, result);
    }
    if (ex != null) {
      logException(logMessage, ex.getMessage(), ex);
    }
  }

  public static void init(Context context) {
    appContext = context.getApplicationContext();
  }

  public static boolean isNetworkAvailable() {
    ConnectivityManager cm =
        (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return false;
    }
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // True only when an active network exists and is connected or connecting; a missing
    // ConnectivityManager counts as offline.
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
  }

  public static void log(int priority, String tag, String message) {
    // Any priority not matched below, including VERBOSE, keeps the V/ prefix.
    String slevel = "V/";
    switch (priority) {
      case Log.ASSERT:
        slevel = "A/";
        break;
      case Log.ERROR:
        slevel = "E/";
        break;
      case Log.WARN:
        slevel = "W/";
        break;
      case Log.INFO:
        slevel = "I/";
        break;
      case Log.DEBUG:
        slevel = "D/";
        break;
    }

    // For example, log(Log.WARN, "Net", "timeout") produces "W/Net: timeout".
    final String sfinalLog = slevel + tag + ": " + message;
    DefaultBaseComponents.INSTANCE.getSettings().log(sfinalLog);
  }

  public static void logException(String tag, String message, Throwable exception) {
    if (exception == null) {
      // A null exception is replaced so that Log.e and the recorder always receive a throwable.
      exception = new Exception("Null Exception Log");
    }

    Log.e(tag, message, exception);
    // Cancellations and unknown-host errors, whether direct or wrapped in an ExecutionException,
    // are still written to Log.e above but are never recorded.
    if (exception instanceof CancellationException) return;
    if ((exception instanceof ExecutionException
        && exception.getCause() instanceof CancellationException)
        || exception instanceof UnknownHostException
        || (exception instanceof ExecutionException
        && exception.getCause() instanceof UnknownHostException)) {
      return;
    } else {
      // SSL errors and timeouts while offline are expected and not reported.
      if (appContext != null
          && !NetworkLogger.isNetworkAvailable()
          && (exception instanceof SSLException || exception instanceof TimeoutException)) {
        return;
      }
      NetworkLogger.log(Log.ERROR, tag, message);
      // The tag parameter is reused to hold "true", "false" or "N/A" after the message has already
      // been logged under the original tag.
      tag = appContext != null ? Boolean.toString(NetworkLogger.isNetworkAvailable()) : "N/A";
      DefaultBaseComponents.INSTANCE.getSettings().setKey("isInternetAvailable", tag);
      DefaultBaseComponents.INSTANCE.getSettings().recordException(exception);
    }
  }

  public static void logResponse(String logMessage, Response<?> response) {
    // Any exception while reading the request URI or the headers is swallowed, so the remaining
    // lines are not logged.
    try {
      log(
          Log.DEBUG, logMessage, "Request URI:" + response.getRequest().getUri());
      log(
          Log.DEBUG,
          logMessage,
          "Response:"
              + response.getHeaders().code()
              + " "
              + response.getHeaders().message());
    } catch (Exception ignored) {
    }
  }

  public static void logLocale(Locale locale, Boolean isDefault) {
    try {
      // Only non-default locales are stored; the display name is rendered in Locale.ROOT, so the
      // stored text does not depend on the current UI language.
      if (!isDefault) {
        DefaultBaseComponents.INSTANCE.getSettings().setKey(
            "localeSetting", locale.getDisplayName(Locale.ROOT));
      }
    } catch (Exception ignored) {
    }
  }

  public static void logVersions(BrowserVersionChecker.ChromeWebviewVersionInfo versions) {
    // Stores the Chrome and WebView version names under separate keys.
    DefaultBaseComponents.INSTANCE.getSettings().setKey("versionChrome", versions.getChromeVersionInfo().getVersionName());
    DefaultBaseComponents.INSTANCE.getSettings().setKey("versionWebview", versions.getWebviewVersionInfo().getVersionName());
  }
}
