/*
 * A BroadcastReceiver that calls its ConnectionListener on each connectivity broadcast once
 * register has run; the registered flag stops repeated calls from registering it twice with the
 * same Context.
 */
package app.music.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.music.listeners.ConnectionListener;

/**
 * Tells its listener when the device's connectivity changes, once registered.
 */
public class NetworkMonitor extends BroadcastReceiver {
    Context context;
    ConnectionListener listener;
    boolean registered = false;

    public NetworkMonitor(Context context, ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        if (!registered) {
            registered = true;
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read, so the listener learns nothing of the new state from this call.
        listener.onChanged();
    }
}
