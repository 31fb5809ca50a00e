/*
 * Wraps one Chef, fixed at construction and returned as is.
 */
package com.talrato.masalarecipes.events;

import com.talrato.masalarecipes.models.Chef;

public class FetchedChefDetailEvent {
    private final Chef chef;

    public FetchedChefDetailEvent(Chef chef) {
        this.chef = chef;
    }

    public Chef getChef() {
        return chef;
    }
}
