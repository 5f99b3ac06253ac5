/*
 * Sends each notification control as an explicit broadcast to its receiver, then checks the
 * service command and the analytics events that follow, all with lock screen as the source.
 */
package com.quarotor.branded.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quarotor.branded.AppTestBase;
import com.quarotor.branded.model.Podcast;

import org.junit.Test;

import java.util.List;

public class NotificationReceiversTest extends AppTestBase {

    /**
     * The action is built from the control name, for example BROADCAST_PLAYER_PLAY. Idling the
     * main looper runs the receiver before the assertions read its effects.
     */
    private void broadcast(Class<?> receiver, String control) {
        app().sendBroadcast(new Intent("com.quarotor.k1025.BROADCAST_PLAYER_" + control).setClass(app(), receiver));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveControlsCommandTheStream() {
        broadcast(NotificationPlayerBroadcastReceiver.class, "PLAY");
        broadcast(NotificationPlayerBroadcastReceiver.class, "STOP");
        assertEquals("StreamService PLAY", nextCommand());
        assertEquals("StreamService STOP", nextCommand());
        assertEquals(List.of("streaming_player action=play source=lock screen",
                "streaming_player action=pause source=lock screen"), events());
    }

    /**
     * With no podcast selected, PLAY sends and logs nothing. Once one is selected, each control
     * sends a command and logs a podcast event followed by audio_playback or audio_pause.
     */
    @Test
    public void podcastControlsCommandTheSelectedPodcast() {
        broadcast(NotificationPodcastPlayerBroadcastReceiver.class, "PLAY");
        assertNull(nextCommand());
        assertTrue(events().isEmpty());

        store(new Podcast("p1", "http://localhost/ep4.mp3", "Ep 4", "Morning", "pl1"));
        app().setSelectedPodcastURL("http://localhost/ep4.mp3");
        broadcast(NotificationPodcastPlayerBroadcastReceiver.class, "PLAY");
        broadcast(NotificationPodcastPlayerBroadcastReceiver.class, "STOP");
        assertEquals("PodcastService PLAY", nextCommand());
        assertEquals("PodcastService STOP", nextCommand());
        assertEquals(List.of("podcast action=play show=Morning title=Ep 4",
                "audio_playback show=Morning source=lock screen title=Ep 4",
                "podcast action=pause show=Morning title=Ep 4",
                "audio_pause show=Morning source=lock screen title=Ep 4"), events());
    }
}
