/*
 * Application entry point that prepares process-wide services before any screen runs.
 * attachBaseContext applies the saved locale and multidex, then onCreate stores the application
 * context for static access and initialises settings, version logging, HTTP client security and
 * JSON parsing, network logging, time-zone data, endpoints, notifications, a stale two-factor
 * session check, the data store, a process lifecycle observer for the session, the session manager
 * and extras, in that order.
 */
package com.jalvalor.android.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import account.AccountRepository;
import app.api.AuthErrorInterceptor;
import app.api.Endpoints;
import app.core.AppDataStore;
import app.core.BaseComponents;
import app.core.BrowserVersionChecker;
import app.core.DefaultBaseComponents;
import app.core.LocaleManager;
import app.core.NetworkLogger;
import app.core.NotificationsHelper;
import app.core.SettingsHelper;
import app.core.TravelDateFormatter;
import app.core.TrustManagerProvider;
import bootstrap.AppBootstrap;

import com.jalvalor.android.mbp.data.MBPMetaData;
import com.jalvalor.android.utils.SessionLifecycleListener;

import androidx.multidex.MultiDex;

import extras.Extras;

import com.koushikdutta.async.Util;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.async.http.AsyncHttpClient;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import com.google.gson.Gson;

import app.telemetry.SecurityProviderInstaller;

import com.jakewharton.threetenabp.AndroidThreeTen;

public class AegeanApp extends Application {

    private static final String TAG = "AegeanApp";
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;


    @Override
    public void attachBaseContext(Context base) {
        // Wrapping happens before super so the base context, and resources loaded from it, use the
        // chosen locale.
        base = LocaleManager.wrapContext(base);
        super.attachBaseContext(base);
        // A MultiDex install failure is printed and swallowed so application creation continues.
        try {
            MultiDex.install(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so initialisers below that read getAppContext or getInstance see a non-null
        // context.
        setAppContext(this);

        BaseComponents components = DefaultBaseComponents.INSTANCE;
        components.getSettings().init(this);

        initTracking();
        Util.SUPRESS_DEBUG_EXCEPTIONS = true;

        initSecureConnections();

        NetworkLogger.init(this);

        AndroidThreeTen.init(this);

        SettingsHelper.init(this);

        Endpoints.initialize(this);

        NotificationsHelper.init(this);

        resetStaleSession();

        AppDataStore.init(this);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new SessionLifecycleListener(
                components.getRemoteRepository(), getApplicationContext()));

        // Initializes the session manager
        components.getSessionManager();

        Extras.getInstance().init(this);
    }

    private void initSecureConnections() {
        final AsyncHttpClient client = Ion.getDefault(this).getHttpClient();

        // Adds the auth-error middleware to the shared Ion client used for network requests.
        client.insertMiddleware(new AuthErrorInterceptor());

        new AppBootstrap(this);

        // Installs the security provider and gives the client a TLSv1.2 context built on one trust
        // manager; any exception here is logged and the client keeps its previous SSL setup.
        try {
            new SecurityProviderInstaller(this.getApplicationContext()).installProvider();
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            TrustManager[] trustManagers = new TrustManager[]{TrustManagerProvider.getTrustManager(this)};
            sslContext.init(null, trustManagers, null);
            client.getSSLSocketMiddleware().setSSLContext(sslContext);
            client.getSSLSocketMiddleware().setTrustManagers(trustManagers);
        } catch (Exception e) {
            NetworkLogger.logException(TAG, "Failed to init SSLContext", e);
        }

        // Extends the date formatter's Gson with the boarding-pass metadata adapter factory and
        // makes it Ion's default parser.
        Gson mapper = TravelDateFormatter.INSTANCE.getGson()
                .newBuilder().registerTypeAdapterFactory(MBPMetaData.TypeAdapterFactory).create();
        Ion.getDefault(this).configure().setGson(mapper);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the same context as getAppContext.
     */
    public static Context getInstance() {
        return appContext;
    }

    private static void setAppContext(Context context) {
        AegeanApp.appContext = context;
    }

    /**
     * Logs out and clears the flag only when a two-factor setup flow was left in progress while
     * logged in and two-factor is not globally disabled.
     */
    public static void resetStaleSession() {
        AccountRepository accountRepository = DefaultBaseComponents.INSTANCE.createDefaultConfig();
        if (accountRepository.isTwoFASetupFlowInProgress() && accountRepository.isLoggedIn() && !accountRepository.isTwoFAGlobalDisable()) {
            accountRepository.unsubMabAndLogOut(false, false);
            accountRepository.setTwoFASetupFlowInProgress(false);
        }
    }

    private void initTracking() {
        BrowserVersionChecker browserVersionChecker = new BrowserVersionChecker(this);
        NetworkLogger.logVersions(browserVersionChecker.getVersionInfo());
    }
}
