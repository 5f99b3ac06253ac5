/*
 * Podcast counterpart of the stream receiver: play and stop broadcasts become ACTION_PLAYER_PLAY
 * and ACTION_PLAYER_STOP commands to PodcastService. A command is sent only while the application
 * holds a selected podcast. Each command is followed by two analytics calls carrying that podcast:
 * a general podcast event and a player event labelled "lock screen".
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.PodcastService;

public class NotificationPodcastPlayerBroadcastReceiver extends BroadcastReceiver {

    public NotificationPodcastPlayerBroadcastReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {

        if(context == null || intent == null) { return; }

        if(intent.getAction().equals("com.quarotor.k1025.BROADCAST_PLAYER_STOP")) {

            // With no selected podcast, the stop broadcast is dropped entirely, so neither the
            // service nor analytics hears of it.
            if (BrandedApplication.getContext().getSelectedPodcast() != null) {

                Intent stopPlayerIntent = new Intent(context, PodcastService.class);
                stopPlayerIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_STOP");
                ContextCompat.startForegroundService(context, stopPlayerIntent);

                // One tap is recorded twice: as a "pause" podcast event with a null third
                // argument, and as an AUDIO_PAUSE player event.
                Analytics.getInstance(context).trackFirebasePodcastEvent("pause", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PAUSE, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
            }

        } else if (intent.getAction().equals("com.quarotor.k1025.BROADCAST_PLAYER_PLAY")) {

            // The same guard applies to play: without a selected podcast, PodcastService is not
            // started.
            if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                Intent playPlayerIntent = new Intent(context, PodcastService.class);
                playPlayerIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_PLAY");
                ContextCompat.startForegroundService(context, playPlayerIntent);

                Analytics.getInstance(context).trackFirebasePodcastEvent("play", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                // AUDIO_PLAYBACK is the player-event counterpart of the "play" podcast event sent
                // just above.
                Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PLAYBACK, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
            }
        }
    }
}
