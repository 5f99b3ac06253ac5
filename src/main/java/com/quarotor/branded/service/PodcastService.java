/*
 * Plays the episode that BrandedApplication reports as selected, driven by the action of each
 * start command. Every command looks the selection up again, then restarts, resumes, pauses or
 * seeks the one MediaPlayer. setPlaying copies the result into the application's shared flags and
 * the inherited media session, and the notification is reposted last. The two static methods fill
 * Android Auto browse results from Realm and close the Realm their caller opened.
 */
package com.quarotor.branded.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

/**
 * The podcast player: it plays the selected podcast and shares AndroidAutoService's media session.
 * It also builds Android Auto's podcast pages.
 */
public class PodcastService extends AndroidAutoService {

    /**
     * Thirty seconds, used with either sign by the forward and backward commands.
     */
    private static final int JUMP_MILLISECONDS = 30000;

    /**
     * Null until the first podcast starts, and kept across pauses so that PLAY can resume it.
     */
    MediaPlayer mediaPlayer;
    /**
     * The URL the current player was prepared from; it is compared with the selection to choose
     * between resuming and starting over.
     */
    private String playerURL;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        Podcast podcast = BrandedApplication.getContext().getSelectedPodcast();

        // Play-remote always starts the selected podcast over; play resumes it unless the player
        // holds another one or none.
        if (podcast != null && (action.equals("com.quarotor.k1025.ACTION_PLAYER_PLAY_REMOTE") ||
                (action.equals("com.quarotor.k1025.ACTION_PLAYER_PLAY") && !podcast.getPodcastURL().equals(playerURL)))) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            playerURL = podcast.getPodcastURL();
            mediaPlayer = preparePlayer(playerURL);
            setPlaying(true);

        } else if (mediaPlayer != null) {
            if (action.equals("com.quarotor.k1025.ACTION_PLAYER_PLAY")) {
                mediaPlayer.start();
                setPlaying(true);
            } else if (action.equals("com.quarotor.k1025.ACTION_PLAYER_STOP")) {
                // Pausing rather than releasing keeps the position, so a later PLAY resumes where
                // playback stopped.
                mediaPlayer.pause();
                setPlaying(false);
            } else if (action.equals("com.quarotor.k1025.ACTION_PLAYER_FORWARD")) {
                jump(JUMP_MILLISECONDS);
            } else if (action.equals("com.quarotor.k1025.ACTION_PLAYER_BACKWARD")) {
                jump(-JUMP_MILLISECONDS);
            }
        }

        // The text reads, for example, Morning: Ep 4, or the app name when nothing is selected.
        showPlayerNotification(podcast != null ? podcast.getShow() + ": " + podcast.getTitle() : getString(R.string.app_name),
                BrandedApplication.getContext().isPodcastPlaying(), NotificationPodcastPlayerBroadcastReceiver.class);
        return START_NOT_STICKY;
    }

    /**
     * Only playing sets PODCASTS as the current player, so a pause leaves the bar on the podcast;
     * both shared flags and the session state follow the argument.
     */
    private void setPlaying(boolean playing) {
        if (playing) {
            BrandedApplication.getContext().setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        }
        BrandedApplication.getContext().setPlaying(playing);
        BrandedApplication.getContext().setPodcastPlaying(playing);
        toggleMediaPlaybackState(playing);
    }

    /** Moves within the episode, stopping at its start and end. */
    private void jump(int milliseconds) {
        // Clamped to the episode: at 85000 of 100000 ms, forward gives 115000 and lands on 100000;
        // at 15000, back gives -15000 and lands on 0.
        int position = mediaPlayer.getCurrentPosition() + milliseconds;
        mediaPlayer.seekTo(Math.max(0, Math.min(mediaPlayer.getDuration(), position)));
    }

    /** Android Auto's Podcasts page: a browsable item per playlist, in the order given. */
    public static void generateAndroidAutoPlaylistItems(Result<List<MediaBrowserCompat.MediaItem>> result, Realm realm,
            RealmResults<PodcastPlaylist> playlists, List<MediaBrowserCompat.MediaItem> mediaItems, Context context) {
        // Items keep the order of the results passed in, so the caller decides the sort.
        for (PodcastPlaylist playlist : playlists) {
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
            builder.setMediaId(playlist.getId());
            builder.setTitle(playlist.getTitle());
            mediaItems.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }
        // Closing the Realm invalidates the playlists read from it, so every item is built before
        // the close.
        realm.close();
        result.sendResult(mediaItems);
    }

    /** Android Auto's page of one playlist: a playable item per episode, its media id the podcastId. */
    public static void generateAndroidAutoPodcastItems(Result<List<MediaBrowserCompat.MediaItem>> result, Realm realm,
            String playlistId, List<MediaBrowserCompat.MediaItem> mediaItems, Context context) {
        // An unknown playlistId matches no episode and sends an empty list.
        for (Podcast podcast : realm.where(Podcast.class).equalTo("playlistId", playlistId).findAll()) {
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
            builder.setMediaId(podcast.getPodcastId());
            builder.setTitle(podcast.getTitle());
            builder.setSubtitle(podcast.getShow());
            mediaItems.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        realm.close();
        result.sendResult(mediaItems);
    }
}
