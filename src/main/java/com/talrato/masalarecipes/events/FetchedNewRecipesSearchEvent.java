/*
 * Bundles a list of recipes with the PageInfo that came with them; unlike the similar recipe event
 * it carries no tag, and the list is not copied.
 */
package com.talrato.masalarecipes.events;

import com.talrato.masalarecipes.models.PageInfo;
import com.talrato.masalarecipes.models.Recipe;

import java.util.List;

public class FetchedNewRecipesSearchEvent {
    private final List<Recipe> recipes;
    private final PageInfo pageInfo;

    public FetchedNewRecipesSearchEvent(List<Recipe> recipes, PageInfo pageInfo) {
        this.recipes = recipes;
        this.pageInfo = pageInfo;
    }

    public List<Recipe> getRecipes() {
        return recipes;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }
}
