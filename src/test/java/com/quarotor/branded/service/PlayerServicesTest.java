/*
 * Runs StreamService and PodcastService through start commands on Robolectric's ShadowMediaPlayer.
 * After each command it checks the player state, the notification's first control, the
 * application's shared flags and the media session state.
 */
package com.quarotor.branded.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import com.quarotor.branded.AppTestBase;
import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.model.Podcast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

public class PlayerServicesTest extends AppTestBase {

    private static final String EPISODE = "http://localhost/ep4.mp3";

    /**
     * Sends one command and idles the main looper before returning the service, so that its
     * package-visible mediaPlayer can be read.
     */
    private static <T extends Service> T command(ServiceController<T> controller, String action) {
        controller.withIntent(new Intent("com.quarotor.k1025.ACTION_PLAYER_" + action)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The foreground notification's control, as "Receiver BROADCAST_PLAYER_X". */
    private static String notificationControl(Service service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The saved intent of the first notification action, which reads STOP while playing and
        // PLAY while stopped.
        Intent control = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        return control.getComponent().getClassName().replaceAll(".*\\.", "") + " " + control.getAction().replace("com.quarotor.k1025.", "");
    }

    private static int sessionState() {
        // Reads the state through the session stored on the application.
        return app().getmSession().getController().getPlaybackState().getState();
    }

    @Test
    public void streamServicePlaysAndStopsTheStation() {
        DataSource stream = DataSource.toDataSource(app().getString(R.string.stream_url));
        // Registers a one-hour duration (3600000 ms) and no preparation delay for the stream URL,
        // so the shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(stream, new MediaInfo(3600000, 0));
        ServiceController<StreamService> controller = Robolectric.buildService(StreamService.class).create();

        MediaPlayer player = command(controller, "PLAY").mediaPlayer;
        assertEquals(stream, shadowOf(player).getDataSource());
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals("NotificationPlayerBroadcastReceiver BROADCAST_PLAYER_STOP", notificationControl(controller.get()));
        assertEquals(BrandedApplication.PlayerType.LISTENLIVE, app().getCurrentPlayer());
        assertTrue(app().isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionState());

        // STOP releases the player, leaving it in END and the field null.
        assertNull(command(controller, "STOP").mediaPlayer);
        assertEquals(State.END, shadowOf(player).getState());
        assertEquals("NotificationPlayerBroadcastReceiver BROADCAST_PLAYER_PLAY", notificationControl(controller.get()));
        assertFalse(app().isPlaying());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, sessionState());
    }

    @Test
    public void podcastServicePlaysPausesAndJumps() {
        // A 100000 ms episode, with its Podcast row stored and selected so the service finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EPISODE), new MediaInfo(100000, 0));
        store(new Podcast("p1", EPISODE, "Ep 4", "Morning", "pl1"));
        app().setSelectedPodcastURL(EPISODE);
        ServiceController<PodcastService> controller = Robolectric.buildService(PodcastService.class).create();

        // PLAY_REMOTE starts the selection over, whatever the player holds.
        MediaPlayer player = command(controller, "PLAY_REMOTE").mediaPlayer;
        assertEquals(DataSource.toDataSource(EPISODE), shadowOf(player).getDataSource());
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals("NotificationPodcastPlayerBroadcastReceiver BROADCAST_PLAYER_STOP", notificationControl(controller.get()));
        assertEquals(BrandedApplication.PlayerType.PODCASTS, app().getCurrentPlayer());
        assertTrue(app().isPlaying() && app().isPodcastPlaying());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionState());

        // Forward while playing moves to 30000, and STOP then pauses without releasing.
        command(controller, "FORWARD");
        command(controller, "STOP");
        assertEquals(State.PAUSED, shadowOf(player).getState());
        assertEquals("NotificationPodcastPlayerBroadcastReceiver BROADCAST_PLAYER_PLAY", notificationControl(controller.get()));
        assertFalse(app().isPlaying() || app().isPodcastPlaying());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, sessionState());

        // PLAY with the same URL resumes the same player object at 30000.
        assertSame(player, command(controller, "PLAY").mediaPlayer);
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals(30000, player.getCurrentPosition());
        assertTrue(app().isPodcastPlaying());

        player.seekTo(85000);
        shadowOf(Looper.getMainLooper()).idle();
        // From 85000, forward would reach 115000 and is clamped to the 100000 duration.
        command(controller, "FORWARD");
        assertEquals(100000, player.getCurrentPosition());
        player.seekTo(15000);
        shadowOf(Looper.getMainLooper()).idle();
        // From 15000, back would reach -15000 and is clamped to 0.
        command(controller, "BACKWARD");
        assertEquals(0, player.getCurrentPosition());
    }
}
