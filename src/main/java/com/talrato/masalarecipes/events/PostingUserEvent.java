/*
 * Wraps one User in a package-visible final field and returns it as is.
 */
package com.talrato.masalarecipes.events;

import com.talrato.masalarecipes.models.User;

public class PostingUserEvent {
    final User user;

    public PostingUserEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
