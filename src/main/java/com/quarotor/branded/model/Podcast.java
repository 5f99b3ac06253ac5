/*
 * A Realm row for one podcast episode, exposing its show and title through GenericPodcast.
 */
package com.quarotor.branded.model;

import io.realm.RealmObject;

/** One episode of a playlist. */
public class Podcast extends RealmObject implements GenericPodcast {

    private String podcastId;
    /**
     * getSelectedPodcast matches on this key, and PodcastService plays this URL.
     */
    private String podcastURL;
    private String title;
    private String show;
    /**
     * Matched against PodcastPlaylist ids when Android Auto lists a playlist's episodes.
     */
    private String playlistId;

    public Podcast(String podcastId, String podcastURL, String title, String show, String playlistId) {
        this.podcastId = podcastId;
        this.podcastURL = podcastURL;
        this.title = title;
        this.show = show;
        this.playlistId = playlistId;
    }

    public String getPodcastId() {
        return podcastId;
    }

    public String getPodcastURL() {
        return podcastURL;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getShow() {
        return show;
    }
}
