package com.quarotor.branded;

import android.app.Application;
import android.support.v4.media.session.MediaSessionCompat;

import com.quarotor.branded.model.Podcast;

import io.realm.Realm;

/**
 * Holds the player state that the bar, the receivers and the services share, the selected podcast
 * and the one media session.
 */
public class BrandedApplication extends Application {

    public enum PlayerType {
        LISTENLIVE, PODCASTS
    }

    private static BrandedApplication context;

    private PlayerType currentPlayer;
    private boolean playing;
    private boolean podcastPlaying;
    private String selectedPodcastURL;
    private MediaSessionCompat mSession;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Realm.init(this);
    }

    public static BrandedApplication getContext() {
        return context;
    }

    /** Null until something has been played. */
    public PlayerType getCurrentPlayer() {
        return currentPlayer;
    }

    public void setCurrentPlayer(PlayerType currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPodcastPlaying() {
        return podcastPlaying;
    }

    public void setPodcastPlaying(boolean podcastPlaying) {
        this.podcastPlaying = podcastPlaying;
    }

    public void setSelectedPodcastURL(String selectedPodcastURL) {
        this.selectedPodcastURL = selectedPodcastURL;
    }

    /** A copy of the stored podcast with the selected URL, readable after the Realm closes, or null. */
    public Podcast getSelectedPodcast() {
        Realm realm = Realm.getDefaultInstance();
        Podcast podcast = realm.where(Podcast.class).equalTo("podcastURL", selectedPodcastURL).findFirst();
        Podcast selected = podcast != null ? realm.copyFromRealm(podcast) : null;
        realm.close();
        return selected;
    }

    public MediaSessionCompat getmSession() {
        return mSession;
    }

    public void setmSession(MediaSessionCompat mSession) {
        this.mSession = mSession;
    }
}
