/*
 * Turns connectivity broadcasts into download-service messages. It reads the active network and
 * broadcasts NET_SWITCH_WIFI through the DownloadServiceManager message pump only when that
 * network is connected Wi-Fi. Every other outcome broadcasts NET_SWITCH_NON, including a connected
 * mobile network, a network that is not yet connected, or no active network at all. Listeners
 * therefore get exactly one message per broadcast.
 */
package com.bridetra.platform.download.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.text.ActionLogger;

import com.bridetra.platform.kwdownload.DownloadServiceManager;
import com.bridetra.platform.kwdownload.message.MessageType;

public class NetworkReceiver extends BroadcastReceiver {
    public static final String TAG = "NetworkReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when the device has no active network, and that case falls through to the
        // final else branch.
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info != null) {
            Log.e("gamesek", ActionLogger.newStringBuilder("网络切换---->").append(info.getState()).append("--->")
                    .append(info.getType()).toString());
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {//wifi网络
                    DownloadServiceManager.getInstance().getMessagePump().broadcastMessage(MessageType.NET_SWITCH_WIFI);
                } else {
                    //non-wifi
                    DownloadServiceManager.getInstance().getMessagePump().broadcastMessage(MessageType.NET_SWITCH_NON);
                }
            } else {
                DownloadServiceManager.getInstance().getMessagePump().broadcastMessage(MessageType.NET_SWITCH_NON);
            }
        } else {
            DownloadServiceManager.getInstance().getMessagePump().broadcastMessage(MessageType.NET_SWITCH_NON);
        }
    }

}
