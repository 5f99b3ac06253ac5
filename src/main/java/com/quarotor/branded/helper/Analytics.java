/*
 * Sends player and podcast events to Firebase Analytics. Each tracking call fills a Bundle of
 * string parameters and logs exactly one event, named streaming_player, podcast, or after a
 * PodcastPlayerEvent. The podcast calls share podcastParams for the show and title.
 */
package com.quarotor.branded.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quarotor.branded.model.GenericPodcast;

/** Logs the players' events to Firebase Analytics, one event a call. */
public class Analytics {

    /**
     * Each constant becomes an event name once lower-cased: AUDIO_PLAYBACK is logged as
     * audio_playback.
     */
    public enum PodcastPlayerEvent {
        AUDIO_PLAYBACK, AUDIO_PAUSE
    }

    private final FirebaseAnalytics firebaseAnalytics;

    private Analytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Builds a new wrapper on every call; this class keeps no cached instance.
     */
    public static Analytics getInstance(Context context) {
        return new Analytics(context);
    }

    public void trackFirebaseStreamingPlayerEvent(String action, String source, Context context) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("source", source);
        firebaseAnalytics.logEvent("streaming_player", params);
    }

    public void trackFirebasePodcastEvent(String action, GenericPodcast podcast, String extra, Context context) {
        Bundle params = podcastParams(podcast);
        params.putString("action", action);
        // A null extra is left out of the event entirely rather than logged empty.
        if (extra != null) {
            params.putString("extra", extra);
        }
        firebaseAnalytics.logEvent("podcast", params);
    }

    public void trackFirebasePodcastPlayerEvent(PodcastPlayerEvent event, String source, GenericPodcast podcast, Context context) {
        Bundle params = podcastParams(podcast);
        params.putString("source", source);
        firebaseAnalytics.logEvent(event.name().toLowerCase(), params);
    }

    /**
     * Reads show and title from the podcast, so a null podcast throws a NullPointerException
     * before anything is logged.
     */
    private static Bundle podcastParams(GenericPodcast podcast) {
        Bundle params = new Bundle();
        params.putString("show", podcast.getShow());
        params.putString("title", podcast.getTitle());
        return params;
    }
}
