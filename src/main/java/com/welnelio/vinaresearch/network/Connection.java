/*
 * Reports whether the active network is connected: false when the connectivity service is
 * unavailable or there is no active network, otherwise that network's own connected state.
 */
package com.welnelio.vinaresearch.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welnelio.vinaresearch.MyApplication;

public class Connection {
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
