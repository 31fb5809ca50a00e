/*
 * Bundles a recipe network id with a list of comments; the list reference is kept as passed, so
 * later changes by the sender show through getComments.
 */
package com.talrato.masalarecipes.events;

import com.talrato.masalarecipes.models.Comment;

import java.util.List;

public class FetchedCommentsAddEvent {
    private final String recipeNetworkId;
    private final List<Comment> comments;

    public FetchedCommentsAddEvent(String recipeNetworkId, List<Comment> comments) {
        this.recipeNetworkId = recipeNetworkId;
        this.comments = comments;
    }

    public String getRecipeNetworkId() {
        return recipeNetworkId;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
