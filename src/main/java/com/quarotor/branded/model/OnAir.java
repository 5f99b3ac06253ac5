/*
 * A Realm row for the show on air; StreamService reads the first stored row.
 */
package com.quarotor.branded.model;

import io.realm.RealmObject;

/** The show on air now. */
public class OnAir extends RealmObject {

    private String name;
    /**
     * When true, the listen-now bar shows RADIO ON DEMAND and its button opens Podcasts.
     */
    private boolean goToOnDemand;

    public OnAir(String name, boolean goToOnDemand) {
        this.name = name;
        this.goToOnDemand = goToOnDemand;
    }

    public String getName() {
        return name;
    }

    public boolean isGoToOnDemand() {
        return goToOnDemand;
    }
}
