/*
 * Carries pagination data for one loaded page, filled by Gson from the current, next, prev, last,
 * pages and count keys. hasNextPage and hasPreviousPage answer from the next and prev links.
 */
package com.talrato.masalarecipes.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Information about currently loaded page
 */
public class PageInfo {

    @SerializedName("current")
    private Integer current = 0;

    /**
     * Defaults to 0, not null, so hasNextPage stays true when the JSON omits next. Only an
     * explicit null there makes it false.
     */
    @SerializedName("next")
    private Integer next = 0;

    /**
     * Null by default, so hasPreviousPage is false unless the JSON supplies prev.
     */
    @SerializedName("prev")
    private Integer prev = null;

    @SerializedName("last")
    private Integer last = null;


    @SerializedName("pages")
    private List<Integer> pages = new ArrayList<Integer>();

    @SerializedName("count")
    private Integer count = 0;

    public Integer getCurrent() {
        return current;
    }

    public Integer getLast(){
        return last;
    }
    public Integer getPrev(){
        return prev;
    }


    public Integer getNext() {
        return next;
    }

    public List<Integer> getPages() {
        return pages;
    }

    public Integer getCount() {
        return count;
    }

    public void setCurrent(Integer current) {
        this.current = current;
    }

    public void setLast(Integer last) {
        this.last = last;
    }

    public void setPrev(Integer prev) {
        this.prev = prev;
    }

    public void setNext(Integer next) {
        this.next = next;
    }

    public void setPages(List<Integer> pages) {
        this.pages = pages;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
    public boolean hasNextPage() {
        return next != null;
    }

    public boolean hasPreviousPage() {
        return prev != null;
    }

    @Override
    public String toString() {
        // E.g. current 2 with pages [1,2,3] gives "Current Page 2,  Total Pages3".
        return "Current Page " + current + ",  Total Pages" + pages.size();
    }
}
