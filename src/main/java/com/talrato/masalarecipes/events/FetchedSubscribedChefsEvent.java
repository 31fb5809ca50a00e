/*
 * Bundles a list of chefs with a caller-supplied long tag; both are returned unchanged, and the
 * list is not copied.
 */
package com.talrato.masalarecipes.events;

import com.talrato.masalarecipes.models.Chef;

import java.util.List;

public class FetchedSubscribedChefsEvent {
    private final List<Chef> chefs;
    private final long tag;

    public FetchedSubscribedChefsEvent(List<Chef> chefs, long tag) {
        this.chefs = chefs;
        this.tag = tag;
    }

    public List<Chef> getChefs() {
        return chefs;
    }

    public long getTag() {
        return tag;
    }
}
