/*
 * Turns connectivity broadcasts into EventBus events. On each broadcast it reads the active
 * network from ConnectivityManager and posts a ToggleHolder of true when that network is connected
 * or connecting, and false otherwise.
 */
package com.dravadex.pro.network.ws.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import bean.ToggleHolder;

import org.greenrobot.eventbus.EventBus;

public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
            connectivityManager.getAllNetworks();
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network counts as disconnected.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                EventBus.getDefault().post(new ToggleHolder(true));
            } else {
                EventBus.getDefault().post(new ToggleHolder(false));
            }
        } catch (Exception e) {
            // A failure is only printed, so no event is posted for that broadcast.
            e.printStackTrace();
        }
    }
}
