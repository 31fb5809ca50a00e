/*
 * Bundles a list of recipes with a caller-supplied long tag; both are returned unchanged, and the
 * list is not copied.
 */
package com.talrato.masalarecipes.events;

import com.talrato.masalarecipes.models.Recipe;

import java.util.List;

public class FetchedFavoritedRecipesEvent {
    private final List<Recipe> recipes;
    private final long tag;

    public FetchedFavoritedRecipesEvent(List<Recipe> recipes, long tag) {
        this.recipes = recipes;
        this.tag = tag;
    }

    public List<Recipe> getRecipes() {
        return recipes;
    }

    public long getTag() {
        return tag;
    }
}
