/*
 * Runs the process-wide setup once, in onCreate. Setup goes in this order: two library calls, then
 * a container loaded from R.raw.gtm_default_container_v10 whose outcome is only logged, then HTTP
 * middleware and a TLS context on the shared client, then logging, fonts, and the app's own
 * singletons with Facebook in between, and finally registration of the event receiver. The order
 * matters wherever a later step reads state that an earlier one created.
 */
package com.jalvalor.android;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import b.a.a.a.c;

import com.a.a.aa;
import com.a.b.k;
import com.jalvalor.android.api.ApiConfig;
import com.jalvalor.android.api.ApiMiddleware;
import com.jalvalor.android.h.AppInitializer;
import com.jalvalor.android.h.AppSettings;
import com.jalvalor.android.h.AppTrustManager;
import com.jalvalor.android.h.BoardingPassManager;
import com.jalvalor.android.h.DataManager;
import com.jalvalor.android.h.Logger;
import com.jalvalor.android.h.NetworkMonitor;
import com.jalvalor.android.receiver.EventReceiver;
import com.crashlytics.android.c.l;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.api.j;
import com.google.android.gms.g.d;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AegeanApp extends Application {
	private static final String TAG = "AegeanApp";

	@Override
	public void onCreate() {
		super.onCreate();
		c.a(this, new com.crashlytics.android.a_2.a_3()
				.a(new l.a_2().a(false).a()).a());
		final d tagManager = d.a(this);
		// Passes true for every build type except release.
		tagManager.a(!BuildConfig.BUILD_TYPE.equals("release"));

		tagManager.a("GTM-XXXXXX", R.raw.gtm_default_container_v10).a(new j<com.google.android.gms.g.b_2>() {
			@Override
			public void a(final com.google.android.gms.g.b_2 containerHolder) {
				containerHolder.c();
				// A container that fails to load is only logged; startup goes on either way.
				if (!containerHolder.b().c()) {
					Log.e(TAG, "failure loading container");
					return;
				}
				Log.i(TAG, "GTM container loaded.");
			}
		}, 1, TimeUnit.SECONDS);

		aa.a = true;
		initSsl();
		Logger.init(this);
		com.jakewharton.a.a_2.a(this);

		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/Roboto-Light.ttf").setFontAttrId(R.attr.fontPath).build());

		BoardingPassManager.init(this);

		AppSettings.init(this);

		// ApiConfig must be initialised first because the Facebook app id is read from it. That id
		// is then set before sdkInitialize, so the SDK starts with it.
		ApiConfig.init(this);
		FacebookSdk.setApplicationId(ApiConfig.getFacebookAppId());
		FacebookSdk.sdkInitialize(getApplicationContext());

		AppInitializer.init(this);

		DataManager.init(this);

		NetworkMonitor.init(this);

		AppEventsLogger.activateApp(this);

		EventReceiver.getInstance().register(this);
	}

	@Override
	public void attachBaseContext(final Context base) {
		super.attachBaseContext(base);
		// A RuntimeException from this call is printed and swallowed, so attaching the base
		// context still completes.
		try {
			androidx.i.a_2.a(this);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the HTTP client middleware and a TLSv1.2 SSL context with the app's trust manager.
	 */
	private void initSsl() {
		// The middleware is added outside the try block, so it is registered even when the SSL
		// setup below throws.
		k.b(this).f().a(new ApiMiddleware());
		try {
			// Ensure updated security provider
			com.google.android.gms.d.a_2.a(getApplicationContext());

			// Null key managers and a null SecureRandom in init leave those to the platform
			// defaults, so only the trust decision comes from AppTrustManager.
			final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
			TrustManager[] tms = new TrustManager[] { AppTrustManager.create(this) };
			sslContext.init(null, tms, null);
			// The same single-element trust manager array built above is given to the client as
			// well, so the context and the client use one instance.
			k.b(this).f().c().a(sslContext);
			k.b(this).f().c().a(tms);
		} catch (Exception e) {
			// Any exception from the calls above is logged and onCreate carries on, possibly
			// without the custom context applied.
			Logger.error(TAG, "Failed to init SSLContext", e);
		}
	}

}
