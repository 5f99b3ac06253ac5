/*
 * Exercises AndroidAutoService directly, through its browse tree via onLoadChildren and through
 * its media session callback, which is read by reflection. The callback is tested for
 * play-from-id, transport controls, custom actions and media buttons. Each case is judged by the
 * next started service command and the analytics events logged.
 */
package com.quarotor.branded.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import androidx.media.ResultReader;

import com.quarotor.branded.AppTestBase;
import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

public class AndroidAutoServiceTest extends AppTestBase {

    private AndroidAutoService service;
    private MediaSessionCompat.Callback callback;

    @Before
    public void createService() throws Exception {
        service = Robolectric.buildService(AndroidAutoService.class).create().get();
        // Reflection ties the test to the private field name mMediaSessionCallback, so renaming
        // that field breaks the setup.
        Field field = AndroidAutoService.class.getDeclaredField("mMediaSessionCallback");
        field.setAccessible(true);
        callback = (MediaSessionCompat.Callback) field.get(service);
    }

    /** The items onLoadChildren sends, as "mediaId title subtitle playable|browsable". */
    private List<String> children(String parentId) {
        // The list is read right after onLoadChildren returns, so the service must send its result
        // before returning.
        ResultReader<List<MediaItem>> result = new ResultReader<>();
        service.onLoadChildren(parentId, result);
        return result.sent.stream().map(item -> item.getMediaId() + " " + item.getDescription().getTitle() + " "
                + item.getDescription().getSubtitle() + (item.isPlayable() ? " playable" : " browsable")).collect(Collectors.toList());
    }

    private boolean press(int action, int keyCode) {
        // Wraps the key in an ACTION_MEDIA_BUTTON intent; the returned boolean says whether the
        // callback handled it.
        return callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
    }

    @Test
    public void browsingListsListenLivePlaylistsAndEpisodes() {
        // The root always offers Listen Live; Podcasts appears only once playlists are stored.
        assertEquals(List.of("listenLiveMediaId Listen Live null playable"), children("rootMediaId"));

        store(new PodcastPlaylist("pl2", "Weekend"), new PodcastPlaylist("pl1", "Mornings"),
                new Podcast("p1", "http://localhost/ep4.mp3", "Ep 4", "Morning", "pl1"),
                new Podcast("p2", "http://localhost/ep1.mp3", "Ep 1", "Weekend", "pl2"));
        assertEquals(List.of("listenLiveMediaId Listen Live null playable", "podcastsMediaId Podcasts null browsable"), children("rootMediaId"));
        // Playlists come back ordered by id, pl1 before pl2, although pl2 was stored first;
        // entries without a subtitle read null.
        assertEquals(List.of("pl1 Mornings null browsable", "pl2 Weekend null browsable"), children("podcastsMediaId"));
        assertEquals(List.of("p1 Ep 4 Morning playable"), children("pl1"));
        // An unknown parent id still gets a result, and that result is an empty list.
        assertEquals(List.of(), children("unknown"));
    }

    @Test
    public void playFromMediaIdStartsTheStreamOrAnEpisode() {
        store(new Podcast("p1", "http://localhost/ep4.mp3", "Ep 4", "Morning", "pl1"));
        // An unknown media id starts nothing. An episode id selects that podcast and sends
        // PLAY_REMOTE, so the episode starts over.
        callback.onPlayFromMediaId("unknown", null);
        assertNull(nextCommand());
        callback.onPlayFromMediaId("listenLiveMediaId", null);
        assertEquals("StreamService PLAY", nextCommand());
        callback.onPlayFromMediaId("p1", null);
        assertEquals("PodcastService PLAY_REMOTE", nextCommand());
        assertEquals("Ep 4", app().getSelectedPodcast().getTitle());
    }

    @Test
    public void transportControlsResumeOrStopTheCurrentPlayer() {
        // With no current player, play starts the stream and pause sends nothing; outside car mode
        // neither logs an event.
        callback.onPlay();
        assertEquals("StreamService PLAY", nextCommand());
        callback.onPause();
        assertNull(nextCommand());
        assertTrue(events().isEmpty());

        ((UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE)).enableCarMode(0);
        app().setCurrentPlayer(BrandedApplication.PlayerType.LISTENLIVE);
        app().setPlaying(true);
        callback.onStop();
        assertEquals("StreamService STOP", nextCommand());
        // A search starts the live stream, whatever the query here.
        callback.onPlayFromSearch("jazz", null);
        assertEquals("StreamService PLAY", nextCommand());
        app().setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        app().setPodcastPlaying(true);
        // With PODCASTS current and playing, pause goes to PodcastService instead of
        // StreamService.
        callback.onPause();
        assertEquals("PodcastService STOP", nextCommand());
        assertEquals(List.of("streaming_player action=pause source=android auto", "streaming_player action=play source=android auto",
                "streaming_player action=pause source=android auto"), events());
    }

    @Test
    public void customActionsJumpThePodcastPlayer() {
        // Only jumpForward30 and jumpBack30 map to FORWARD and BACKWARD; any other name sends
        // nothing.
        callback.onCustomAction("jumpForward30", null);
        assertEquals("PodcastService FORWARD", nextCommand());
        callback.onCustomAction("jumpBack30", null);
        assertEquals("PodcastService BACKWARD", nextCommand());
        callback.onCustomAction("other", null);
        assertNull(nextCommand());
    }

    @Test
    public void mediaButtonsToggleAndControlThePlayer() {
        // Play/pause toggles on the shared playing flag: it sends PLAY when the flag is false and
        // STOP when it is true, and both are logged with source lock screen.
        assertTrue(press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals("StreamService PLAY", nextCommand());
        app().setCurrentPlayer(BrandedApplication.PlayerType.LISTENLIVE);
        app().setPlaying(true);
        assertTrue(press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals("StreamService STOP", nextCommand());
        assertEquals(List.of("streaming_player action=play source=lock screen", "streaming_player action=pause source=lock screen"), events());

        // The stop and pause keys both send STOP.
        assertTrue(press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
        assertEquals("StreamService STOP", nextCommand());
        assertTrue(press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertEquals("StreamService STOP", nextCommand());
        assertTrue(press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertEquals("StreamService PLAY", nextCommand());
        // Key-up events and non-media keys are not handled, so the call returns false and sends no
        // command.
        assertFalse(press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertFalse(press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertNull(nextCommand());
    }
}
