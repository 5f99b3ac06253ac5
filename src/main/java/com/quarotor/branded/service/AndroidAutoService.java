/*
 * Exposes the live stream and the stored podcasts to media browser clients, and turns media
 * session commands into intents for StreamService and PodcastService. onCreate builds or reuses
 * the single media session kept on the application object, then attaches this instance's callback.
 * Browse requests read podcast playlists from Realm: the root list is built here, and deeper
 * levels are handed to PodcastService. Playback commands pick their target service from the
 * application's current player type and playing flags. Protected helpers prepare a MediaPlayer,
 * publish playback state and post the foreground notification for extending player services.
 */
package com.quarotor.branded.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AndroidAutoService extends MediaBrowserServiceCompat {
    /**
     * Custom action names received by onCustomAction; each one maps to a PodcastService seek
     * command.
     */
    public static final String CUSTOM_ACTION_JUMP_FORWARD = "jumpForward30";
    public static final String CUSTOM_ACTION_JUMP_BACKWARD = "jumpBack30";

    /**
     * Browse ids. Any parent id other than these two is passed to
     * PodcastService.generateAndroidAutoPodcastItems. Any played id other than the live id is
     * looked up as a Podcast podcastId.
     */
    private static final String ROOT_MEDIA_ID = "rootMediaId";
    private static final String PODCASTS_MEDIA_ID = "podcastsMediaId";
    private static final String LISTEN_LIVE_MEDIA_ID = "listenLiveMediaId";

    private MediaSessionCompat.Token mSessionToken;
    /**
     * Not owned by one instance: the same session object is stored on BrandedApplication and
     * reused by later instances of this service.
     */
    protected MediaSessionCompat mSession;
    protected MediaControllerCompat mController;


    @Override
    public void onCreate() {
        super.onCreate();
        // The session token has to be set before clients are served, so the session is set up
        // first thing in onCreate.
        setupMediaSession();
    }

    private void setupMediaSession() {
        // The receiver component and pending intent are used only when the session is first
        // created. A reused session keeps whatever it was given originally.
        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // the media session is shared through the application so it is only created once
        if (BrandedApplication.getContext().getmSession() == null) {
            mSession = new MediaSessionCompat(this, "tsm media session", mediaButtonReceiver, pendingIntent);
            BrandedApplication.getContext().setmSession(mSession);
        } else {
            mSession = BrandedApplication.getContext().getmSession();
        }
        // The controller is built from the session's token, whether the session is new or reused.
        mController = new MediaControllerCompat(this, mSession.getSessionToken());
        // Flags, active state and callback are reapplied on every onCreate. Because setCallback
        // replaces the previous callback, the newest service instance receives commands even on a
        // reused session.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mSession.setActive(true);
        mSessionToken = mSession.getSessionToken();
        setSessionToken(mSessionToken);

        mSession.setCallback(mMediaSessionCallback);
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every caller gets the same root with no extras, whatever its package, uid or hints.
        return new BrowserRoot(ROOT_MEDIA_ID, null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        // Only the root branch closes this Realm and sends the result here. The other branches
        // hand realm and result to PodcastService without doing either.
        Realm realm = Realm.getDefaultInstance();
        // Playlists are fetched, sorted by title, for every parent id: the root needs their count
        // and the podcasts page needs the list.
        RealmResults<PodcastPlaylist> playlists = realm.where(PodcastPlaylist.class).findAll().sort("title", Sort.ASCENDING);

        // main category page
        if (parentId.equals(ROOT_MEDIA_ID)) {
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
            builder.setMediaId(LISTEN_LIVE_MEDIA_ID);
            builder.setIconBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.android_auto_listen_live));
            builder.setTitle("Listen Live");
            // Listen Live is playable, so selecting it arrives at onPlayFromMediaId with
            // LISTEN_LIVE_MEDIA_ID. Podcasts below is browsable, so opening it calls
            // onLoadChildren with PODCASTS_MEDIA_ID.
            mediaItems.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));

            // The Podcasts folder appears only when at least one playlist is stored. Listen Live
            // is always listed first.
            if (playlists.size() > 0) {
                builder = new MediaDescriptionCompat.Builder();
                builder.setMediaId(PODCASTS_MEDIA_ID);
                builder.setIconBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.android_auto_podcasts));
                builder.setTitle("Podcasts");
                mediaItems.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            }

            realm.close();
            result.sendResult(mediaItems);

        // podcasts main page
        } else if (parentId.equals(PODCASTS_MEDIA_ID)) {
            PodcastService.generateAndroidAutoPlaylistItems(result, realm, playlists, mediaItems, this);

        // podcasts episode page
        } else {
            PodcastService.generateAndroidAutoPodcastItems(result, realm, parentId, mediaItems, this);
        }
    }

    /**
     * The live id starts the stream directly. Any other id is looked up as a podcast; its URL
     * becomes the application's selected podcast URL before PodcastService is started with
     * ACTION_PLAYER_PLAY_REMOTE. An id with no matching podcast starts nothing.
     */
    private void playAndroidAuto(String mediaId) {
        if (mediaId.equals(LISTEN_LIVE_MEDIA_ID)) {
            System.out.println("SHOULD PLAY LISTEN LIVE");
            Intent playerIntent = new Intent(this, StreamService.class);
            playerIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_PLAY");
            ContextCompat.startForegroundService(this, playerIntent);

        } else {
            Realm realm = Realm.getDefaultInstance();
            Podcast podcast = realm.where(Podcast.class).equalTo("podcastId", mediaId).findFirst();

            if (podcast != null) {
                BrandedApplication.getContext().setSelectedPodcastURL(podcast.getPodcastURL());

                // Playback depends on what getSelectedPodcast returns after the URL has just been
                // set, not on the looked-up podcast itself.
                if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                    System.out.println("SHOULD PLAY PODCAST");
                    Intent podcastPlayerIntent = new Intent(this, PodcastService.class);
                    podcastPlayerIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_PLAY_REMOTE");
                    ContextCompat.startForegroundService(this, podcastPlayerIntent);
                }
            }
            realm.close();
        }
    }

    /**
     * Resumes whichever player the application marks as current. Any value other than PODCASTS,
     * null included, resumes the live stream.
     */
    private void resumeAndroidAuto() {
        if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS) {
            Intent playerIntent = new Intent(this, PodcastService.class);
            playerIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_PLAY");
            ContextCompat.startForegroundService(this, playerIntent);
        } else {
            Intent playerIntent = new Intent(this, StreamService.class);
            playerIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_PLAY");
            ContextCompat.startForegroundService(this, playerIntent);
        }
    }

    /**
     * Stop goes only to the current player, and only while that player reports playing. For
     * example, with PODCASTS current and isPodcastPlaying false, no intent is sent and no service
     * is started.
     */
    private void stopAndroidAuto() {
        if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS &&
                BrandedApplication.getContext().isPodcastPlaying()) {

            Intent playerIntent = new Intent(this, PodcastService.class);
            playerIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_STOP");
            ContextCompat.startForegroundService(this, playerIntent);

        } else if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.LISTENLIVE &&
                BrandedApplication.getContext().isPlaying()) {

            Intent playerIntent = new Intent(this, StreamService.class);
            playerIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_STOP");
            ContextCompat.startForegroundService(this, playerIntent);
        }
    }

    /**
     * Publishes one of two states. Playing offers only ACTION_STOP; stopped offers only
     * ACTION_PLAY. The position is always 0 ms and the speed 1.0.
     */
    protected void toggleMediaPlaybackState(boolean shouldPlay) {
        PlaybackStateCompat newState;

        if (shouldPlay) {
            newState = new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_STOP).setState(PlaybackStateCompat.STATE_PLAYING, 0L, 1.0f).build();

        } else {
            newState = new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY).setState(PlaybackStateCompat.STATE_STOPPED, 0L, 1.0f).build();
        }
        mSession.setPlaybackState(newState);
    }

    /**
     * A player for the player services: it starts playing once prepared.
     */
    protected static MediaPlayer preparePlayer(String url) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        // prepareAsync returns at once, and this listener starts playback only when preparation
        // completes in a later callback.
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // After a failed setDataSource, the error is logged and the unprepared player is still
            // returned, so callers always receive a player object.
            Log.e("AndroidAutoService", "Cannot play " + url, e);
        }
        return mediaPlayer;
    }

    /**
     * Puts a player service in the foreground with a notification naming what it plays and one
     * control for the lock screen: stop while playing, play while stopped, broadcast to receiver.
     */
    protected void showPlayerNotification(String text, boolean playing, Class<? extends BroadcastReceiver> receiver) {
        // The channel is created on every call. Creating an existing channel id again leaves its
        // importance unchanged.
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder("player", NotificationManagerCompat.IMPORTANCE_LOW).setName("Player").build());

        Intent controlIntent = new Intent(this, receiver);
        // The offered action is the opposite of the current state. For example, playing=true sends
        // BROADCAST_PLAYER_STOP, which the receivers turn into ACTION_PLAYER_STOP.
        controlIntent.setAction(playing ? "com.quarotor.k1025.BROADCAST_PLAYER_STOP" : "com.quarotor.k1025.BROADCAST_PLAYER_PLAY");
        // The play and stop variants differ in action, so they are separate pending intents even
        // though both use request code 0.
        PendingIntent control = PendingIntent.getBroadcast(this, 0, controlIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, "player")
                .setSmallIcon(R.drawable.android_auto_listen_live)
                .setContentTitle(text)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(playing ? R.drawable.listen_live_player_pause : R.drawable.listen_live_player_play, playing ? "Stop" : "Play", control)
                .build();
        // The fixed id 1 means each call replaces the notification posted earlier under that id,
        // while the service stays in the foreground.
        startForeground(1, notification);
    }

    /**
     * Handles only ACTION_MEDIA_BUTTON broadcasts that carry a key event; all others return before
     * abortBroadcast. The event field holds only the latest broadcast's key event.
     */
    public class MediaButtonIntentReceiver extends BroadcastReceiver {
        private KeyEvent event;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                return;
            }

            event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }
            try {
                int action = event.getAction();
                System.out.println(action);
            } catch (Exception e) {
                //No action at the moment!
            }
            abortBroadcast();
        }
    }

    /**
     * Receives commands from any controller of the shared session. Transport calls delegate to the
     * resume, stop and play helpers. Analytics labelled "android auto" are recorded only when
     * Utility.isCarUiMode reports car mode.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onPlay() {
            super.onPlay();
            System.out.println("PLAY");
            resumeAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "android auto", AndroidAutoService.this);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            System.out.println("PAUSE");
            // onPause and onStop behave identically, and both record a "pause" event.
            stopAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("pause", "android auto", AndroidAutoService.this);
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            System.out.println("STOP");
            stopAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("pause", "android auto", AndroidAutoService.this);
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaID, Bundle extras) {
            super.onPlayFromMediaId(mediaID, extras);
            System.out.println("PLAY FROM MEDIA ID: " + mediaID);
            playAndroidAuto(mediaID);

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "android auto", AndroidAutoService.this);
            }
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
            System.out.println("PLAY FROM SEARCH");
            // The search query is not used; a search play simply resumes the current player.
            resumeAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "android auto", AndroidAutoService.this);
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);

            // Jump actions always go to PodcastService, whatever player is current. Unknown action
            // names do nothing.
            if (action.equals(CUSTOM_ACTION_JUMP_BACKWARD)) {
                Intent playerIntent = new Intent(AndroidAutoService.this, PodcastService.class);
                playerIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_BACKWARD");
                ContextCompat.startForegroundService(AndroidAutoService.this, playerIntent);
            } else if (action.equals(CUSTOM_ACTION_JUMP_FORWARD)) {
                Intent playerIntent = new Intent(AndroidAutoService.this, PodcastService.class);
                playerIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_FORWARD");
                ContextCompat.startForegroundService(AndroidAutoService.this, playerIntent);
            }
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // Only key-down events act, so one press triggers one command rather than two. The
            // four handled keys return true. Other keys and key-up events return false without
            // calling the default key-to-callback mapping.
            if (mSession != null && Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int keyCode = event.getKeyCode();

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // The toggle reads BrandedApplication.isPlaying. The chosen helper
                            // then picks the service by the current player type, and the event is
                            // recorded with the "lock screen" label.
                            if (BrandedApplication.getContext().isPlaying()) {
                                stopAndroidAuto();
                                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("pause", "lock screen", AndroidAutoService.this);

                            } else {
                                resumeAndroidAuto();
                                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "lock screen", AndroidAutoService.this);
                            }
                            return true;

                        // The stop, play and pause keys record no analytics, unlike play/pause.
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            stopAndroidAuto();
                            return true;

                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            resumeAndroidAuto();
                            return true;

                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            stopAndroidAuto();
                            return true;

                        default:
                            break;
                    }
                }
            }
            return false;
        }
    };
}
