/*
 * Decides whether sending is allowed now. The battery must be at or above a configured charge
 * percentage, and the device must have an active network, limited to Wi-Fi when that setting is
 * on. The battery result is cached and rechecked only after a configured interval or when the
 * battery setting changes. Connectivity is checked on every call, through NetworkInfo before API
 * 29 and through Network and NetworkCapabilities from 29 on.
 */
package analytics.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

import java.util.Observable;
import java.util.Observer;

import app.request.UserSession;

import logging.Logger2;

class HealthStatus {

    private final Context context;
    private volatile boolean cachedStatus;
    /**
     * Starts at 0, so the first isHealthy call normally finds the interval elapsed and reads the
     * battery.
     */
    private volatile long lastCheckMillis;

    public HealthStatus(Context context, CoreConfig config) {
        this.context = context;

        config.addObserver(new Observer() {
            @Override
            public void update(Observable obs, Object data) {
                UserSession setting = (UserSession) data;
                if (setting == ConfigSetting.BATTERY_MIN_CHG_PERCENT) {
                    cachedStatus = checkBatteryLevel();
                    lastCheckMillis = System.currentTimeMillis();
                }
            }
        });

    }

    private boolean checkBatteryLevel() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast just returns the last
        // battery intent without subscribing.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        if (null == batteryStatus) {
            return false;
        }

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // A missing or zero level counts as unhealthy.
        if (level <= 0) {
            Logger2.warn("ORAHealthStatus", "Unable to determine battery level.");
            return false;
        }

        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Level over scale as a percentage: level 45 on a scale of 50 gives 90.0.
        double batteryPct = (double) level / (double) scale * 100.0;
        Logger2.debug("ORAHealthStatus", "Battery level: " + batteryPct);

        return batteryPct >= ConfigSetting.BATTERY_MIN_CHG_PERCENT.getCount();
    }

    private boolean isConnectivityOk() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT < 29) {
            return checkLegacyConnectivity(connectivityManager);
        } else {
            return checkModernConnectivity(connectivityManager);
        }
    }

    private boolean checkLegacyConnectivity(ConnectivityManager connectivityManager) {
        try {
            NetworkInfo activeNetworkInfo = connectivityManager != null ?
                    connectivityManager.getActiveNetworkInfo() : null;
            // A network that is still connecting also counts, not only a fully connected one.
            boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

            if (ConfigSetting.ONLY_SEND_OVER_WIFI.isActive()) {
                connected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()
                        && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }

            return connected;
        } catch (RuntimeException ex) {
            Logger2.error("ORAHealthStatus", "Unable to determine network connectivity: ", ex);
            return false;
        }
    }

    private boolean checkModernConnectivity(ConnectivityManager connectivityManager) {
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return false;
        }

        if (!ConfigSetting.ONLY_SEND_OVER_WIFI.isActive()) {
            return true;
        } else {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            // When Wi-Fi-only is on, a Wi-Fi transport is required; other transports such as
            // cellular fail.
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
    }


    public synchronized boolean isHealthy() {
        if (System.currentTimeMillis() - lastCheckMillis >= ConfigSetting.BATTERY_CHECK_MILLIS.getCount()) {
            // The timestamp is updated before reading, so a failed read is not retried until the
            // next interval.
            lastCheckMillis = System.currentTimeMillis();
            cachedStatus = checkBatteryLevel();
        }

        // Connectivity is queried only when the cached battery status is good.
        return cachedStatus && isConnectivityOk();
    }
}
