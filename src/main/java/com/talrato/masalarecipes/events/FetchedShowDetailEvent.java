/*
 * Wraps one Show, fixed at construction and returned as is.
 */
package com.talrato.masalarecipes.events;

import com.talrato.masalarecipes.models.Show;

public class FetchedShowDetailEvent {
    private final Show show;

    public FetchedShowDetailEvent(Show show) {
        this.show = show;
    }

    public Show getShow() {
        return show;
    }
}
