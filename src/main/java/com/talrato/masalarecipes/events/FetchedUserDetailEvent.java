/*
 * Wraps one User, fixed at construction and returned as is.
 */
package com.talrato.masalarecipes.events;

import com.talrato.masalarecipes.models.User;

public class FetchedUserDetailEvent {
    private final User user;

    public FetchedUserDetailEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
