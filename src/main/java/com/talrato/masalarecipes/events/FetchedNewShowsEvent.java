/*
 * Bundles a list of shows, the PageInfo that came with them and a caller-supplied long tag, all
 * fixed at construction and returned unchanged, with the list not copied.
 */
package com.talrato.masalarecipes.events;

import com.talrato.masalarecipes.models.PageInfo;
import com.talrato.masalarecipes.models.Show;

import java.util.List;

public class FetchedNewShowsEvent {
    private final List<Show> shows;
    private final PageInfo pageInfo;
    private final long tag;

    public FetchedNewShowsEvent(List<Show> shows, PageInfo pageInfo, long tag) {
        this.shows = shows;
        this.pageInfo = pageInfo;
        this.tag = tag;
    }

    public List<Show> getShows() {
        return shows;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public long getTag() {
        return tag;
    }
}
