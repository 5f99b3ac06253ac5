/*
 * Plays the station stream from the stream_url resource on PLAY and releases it on STOP. It
 * records the live player and the playing flag on BrandedApplication, the state in the inherited
 * media session, and the first OnAir row's name in the notification.
 */
package com.quarotor.branded.service;

import android.content.Intent;
import android.media.MediaPlayer;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.model.OnAir;
import com.quarotor.branded.receiver.NotificationPlayerBroadcastReceiver;

import io.realm.Realm;

/**
 * The live stream player. It shares AndroidAutoService's media session, where it reports whether
 * it plays.
 */
public class StreamService extends AndroidAutoService {

    MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.quarotor.k1025.ACTION_PLAYER_PLAY".equals(intent.getAction())) {
            // A repeated PLAY keeps the existing player instead of preparing a second one.
            if (mediaPlayer == null) {
                mediaPlayer = preparePlayer(getString(R.string.stream_url));
            }
            BrandedApplication.getContext().setCurrentPlayer(BrandedApplication.PlayerType.LISTENLIVE);
            BrandedApplication.getContext().setPlaying(true);

        } else if ("com.quarotor.k1025.ACTION_PLAYER_STOP".equals(intent.getAction())) {
            if (mediaPlayer != null) {
                // The player is released and nulled, unlike the podcast player's pause, so the
                // next PLAY prepares the stream afresh.
                mediaPlayer.release();
                mediaPlayer = null;
            }
            BrandedApplication.getContext().setPlaying(false);
        }

        // Read back from the application, so a command with any other action reports whatever
        // state was already set.
        boolean playing = BrandedApplication.getContext().isPlaying();
        toggleMediaPlaybackState(playing);

        Realm realm = Realm.getDefaultInstance();
        OnAir onAirInfo = realm.where(OnAir.class).findFirst();
        showPlayerNotification(onAirInfo != null ? onAirInfo.getName() : getString(R.string.app_name), playing, NotificationPlayerBroadcastReceiver.class);
        // Closed only after the show name has gone into the notification.
        realm.close();
        return START_NOT_STICKY;
    }
}
