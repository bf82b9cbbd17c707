package com.tellelin.android;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tellelin.android.network.NetworkStateReceiver;

/**
 * The app: listens to the connectivity changes for the whole of its life.
 */
public class VPApplication extends Application {

    private NetworkStateReceiver networkStateReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        networkStateReceiver = new NetworkStateReceiver(this);
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public NetworkStateReceiver getNetworkStateReceiver() {
        return networkStateReceiver;
    }
}
