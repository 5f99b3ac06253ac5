/*
 * A Realm row for one playlist; its id is the browsable media id, and its episodes carry it as
 * playlistId.
 */
package com.quarotor.branded.model;

import io.realm.RealmObject;

public class PodcastPlaylist extends RealmObject {

    private String id;
    private String title;

    public PodcastPlaylist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
