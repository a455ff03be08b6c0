/*
 * Enum singleton that reports whether any network is connected or connecting, and pushes that
 * answer to registered BooleanListeners whenever onIntentReceived is called, which
 * ConnectivityReceiver does for each broadcast. setContext must be called first, which
 * BaseRequestManager.init does. Until then, isConnected logs a warning and returns false.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import core.BooleanListener;
import core.PushLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

enum NetworkMonitor
{
    INSTANCE;
    
    private Context context;
    private List<BooleanListener> listeners;
    
    NetworkMonitor()
    {
        // Created in the constructor, so listeners is never null. addListener does not check for
        // duplicates, so a listener added twice is called twice.
        listeners = new CopyOnWriteArrayList<>();
    }
    
    public boolean isConnected()
    {
        if (context == null) {
            PushLogger.warn("PIOCM hIC Context missing.. call init");
            return false;
        }
        
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stops at the first network whose info is connected or connecting. A null or empty list
        // gives false.
        Network[] networkList = connectivityManager.getAllNetworks();
        
        if (networkList != null) {
            NetworkInfo networkInfo;
            
            for (Network network: networkList) {
                networkInfo = connectivityManager.getNetworkInfo(network);
                
                if (networkInfo != null) {
                    PushLogger.verbose("PIOCM hIC network: " + networkInfo.toString());
                    
                    if (networkInfo.isConnectedOrConnecting()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        
        PushLogger.verbose("PIOCM hIC " + result);
        return result;
    }
    
    public void setContext(Context context)
    {
        this.context = context;
    }
    
    public void onIntentReceived(Intent intent)
    {
        // Computed once per intent and sent unchanged to every listener.
        boolean connectionStatus = isConnected();
        
        if (listeners != null) {
            for (BooleanListener listener: listeners) {
                listener.onResult(connectionStatus);
            }
        }
    }
    
    public void addListener(BooleanListener listener)
    {
        listeners.add(listener);
    }
}
