/*
 * Turns the play and stop broadcasts from a player notification control into foreground-service
 * commands for StreamService. After sending each command, it records a streaming player analytics
 * event labelled "lock screen".
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.StreamService;

public class NotificationPlayerBroadcastReceiver extends BroadcastReceiver {

    public NotificationPlayerBroadcastReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null context or intent ends handling with no effect.
        if(context == null || intent == null) { return; }

        // Each broadcast action maps to exactly one service action: BROADCAST_PLAYER_STOP becomes
        // ACTION_PLAYER_STOP and BROADCAST_PLAYER_PLAY becomes ACTION_PLAYER_PLAY. Any other
        // action is ignored.
        if(intent.getAction().equals("com.quarotor.k1025.BROADCAST_PLAYER_STOP")) {

            Intent stopPlayerIntent = new Intent(context, StreamService.class);
            stopPlayerIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_STOP");
            // Starting with startForegroundService means the platform expects the started service
            // to call startForeground soon afterwards.
            ContextCompat.startForegroundService(context, stopPlayerIntent);

            Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("pause", "lock screen", context);

        } else if (intent.getAction().equals("com.quarotor.k1025.BROADCAST_PLAYER_PLAY")) {

            Intent playPlayerIntent = new Intent(context, StreamService.class);
            playPlayerIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_PLAY");
            ContextCompat.startForegroundService(context, playPlayerIntent);

            Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("play", "lock screen", context);
        }
    }
}
