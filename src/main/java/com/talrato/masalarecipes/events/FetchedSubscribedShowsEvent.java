/*
 * Bundles a list of shows with a caller-supplied long tag; both are returned unchanged, and the
 * list is not copied.
 */
package com.talrato.masalarecipes.events;

import com.talrato.masalarecipes.models.Show;

import java.util.List;

public class FetchedSubscribedShowsEvent {
    private final List<Show> shows;
    private final long tag;

    public FetchedSubscribedShowsEvent(List<Show> shows, long tag) {
        this.shows = shows;
        this.tag = tag;
    }

    public List<Show> getShows() {
        return shows;
    }

    public long getTag() {
        return tag;
    }
}
