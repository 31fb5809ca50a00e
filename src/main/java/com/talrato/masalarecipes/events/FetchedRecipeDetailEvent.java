/*
 * Wraps one Recipe, fixed at construction and returned as is.
 */
package com.talrato.masalarecipes.events;

import com.talrato.masalarecipes.models.Recipe;

public class FetchedRecipeDetailEvent {
    private final Recipe recipe;

    public FetchedRecipeDetailEvent(Recipe recipe) {
        this.recipe = recipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }
}
