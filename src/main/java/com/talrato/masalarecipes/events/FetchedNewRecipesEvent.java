/*
 * Bundles a list of recipes, the PageInfo that came with them and a caller-supplied long tag, all
 * fixed at construction and returned unchanged, with the list not copied.
 */
package com.talrato.masalarecipes.events;

import com.talrato.masalarecipes.models.PageInfo;
import com.talrato.masalarecipes.models.Recipe;

import java.util.List;

public class FetchedNewRecipesEvent {
    private final List<Recipe> recipes;
    private final PageInfo pageInfo;
    private final long tag;

    public FetchedNewRecipesEvent(List<Recipe> recipes, PageInfo pageInfo, long tag) {
        this.recipes = recipes;
        this.pageInfo = pageInfo;
        this.tag = tag;
    }

    public List<Recipe> getRecipes() {
        return recipes;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public long getTag() {
        return tag;
    }
}
