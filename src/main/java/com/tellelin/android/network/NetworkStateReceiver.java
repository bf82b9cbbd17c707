package com.tellelin.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the connectivity changes and tells each listener whether the network is there.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkStateReceiver.class.getSimpleName();

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    private final Context context;
    private final List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    public NetworkStateReceiver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean online = NetworkConnectivityManager.isOnline(context);
        Log.v(TAG, "Network online : " + online);
        // A copy, as a listener may remove itself while it is told
        for (NetworkStateReceiverListener listener : new ArrayList<>(listeners)) {
            notifyState(listener, online);
        }
    }

    /**
     * The new listener is told the current state at once.
     */
    public void addListener(NetworkStateReceiverListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        notifyState(listener, NetworkConnectivityManager.isOnline(context));
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }

    private void notifyState(NetworkStateReceiverListener listener, boolean online) {
        if (online) {
            listener.networkAvailable();
        } else {
            listener.networkUnavailable();
        }
    }
}
