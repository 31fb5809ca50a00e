/*
 * Bundles a list of chefs, the PageInfo that came with them and a caller-supplied long tag, all
 * fixed at construction and returned unchanged, with the list not copied.
 */
package com.talrato.masalarecipes.events;

import com.talrato.masalarecipes.models.Chef;
import com.talrato.masalarecipes.models.PageInfo;

import java.util.List;

public class FetchedNewChefsEvent {
    private final List<Chef> chefs;
    private final PageInfo pageInfo;
    private final long tag;

    public FetchedNewChefsEvent(List<Chef> chefs, PageInfo pageInfo, long tag) {
        this.chefs = chefs;
        this.pageInfo = pageInfo;
        this.tag = tag;
    }

    public List<Chef> getChefs() {
        return chefs;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public long getTag() {
        return tag;
    }
}
