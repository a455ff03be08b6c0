/*
 * Logs each broadcast it receives and hands it to NetworkMonitor, which recomputes the connection
 * state and notifies its listeners.
 */
package com.evdenor.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.PushLogger;

public class ConnectivityReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        PushLogger.verbose("PIOCR oR Dumping Intent...");
        PushUtils.logIntent(intent);
        NetworkMonitor.INSTANCE.onIntentReceived(intent);
    }
}
