/*
 * A broadcast receiver tied to the context given at construction. registerWifiChangeReceiver
 * subscribes it to Wi-Fi state, network state and connectivity actions, and onReceive routes each
 * action to its own listener method. unregisterWifiReceiver removes it, so register and unregister
 * must be paired on the same context.
 */
package com.renrorex.fs.down;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

/**
 * Registers itself for Wi-Fi switch, Wi-Fi connection and connectivity changes and hands each to
 * its listener.
 */
public class WifiStateChangedReceiver extends BroadcastReceiver {

    public interface networkBroadcastListener {
        void wifiSwitchChanged(Intent intent);

        void wifiConnected(Intent intent);

        void networkChanged(Intent intent);
    }

    private final Context context;
    private final networkBroadcastListener listener;

    public WifiStateChangedReceiver(Context context, networkBroadcastListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void registerWifiChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
    }

    public void unregisterWifiReceiver() {
        // Android throws IllegalArgumentException if this receiver is not currently registered, so
        // a repeated call, or a call without registering first, fails.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. The listener is called without a null check, so it must not
        // be null.
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            listener.wifiSwitchChanged(intent);
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            listener.wifiConnected(intent);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            listener.networkChanged(intent);
        }
    }
}
