package com.quarotor.branded.model;

/** A podcast as the bar, the receivers and analytics read it. */
public interface GenericPodcast {

    String getShow();

    String getTitle();
}
