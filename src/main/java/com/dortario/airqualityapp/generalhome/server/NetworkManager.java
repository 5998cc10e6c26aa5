package com.dortario.airqualityapp.generalhome.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.base.Preconditions;

/**
 * Tells whether the device currently has a connected network. Needs the ACCESS_NETWORK_STATE
 * permission.
 */
public class NetworkManager {

    private final Context mContext;

    private NetworkManager(Context context) {
        // The application context is kept, so an Activity passed in is not held.
        mContext = Preconditions.checkNotNull(context).getApplicationContext();
    }

    /**
     * A new instance on every call.
     */
    public static NetworkManager createInstance(Context context) {
        return new NetworkManager(context);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
