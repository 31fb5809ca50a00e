/*
 * Gson model of one comment: JSON keys map to fields through @SerializedName, and postedAt is
 * filled by the Date adapter of the app's Gson.
 */
package com.talrato.masalarecipes.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A comment on a recipe
 */
public class Comment {

    @SerializedName("_id")
    private String commentId;

    @SerializedName("posted_by")
    private User postedBy;

    @SerializedName("text")
    private String commentText;

    /**
     * Epoch milliseconds in the JSON.
     */
    @SerializedName("posted_at")
    private Date postedAt;

    /**
     * Builds a comment locally; commentId stays null, as only JSON fills it.
     */
    public Comment(User postedBy, String commentText, Date postedAt) {
        this.postedBy = postedBy;
        this.commentText = commentText;
        this.postedAt = postedAt;
    }

    public String getCommentId() {
        return commentId;
    }

    public User getPostedBy() {
        return postedBy;
    }

    public String getCommentText() {
        return commentText;
    }

    public Date getPostedAt() {
        return postedAt;
    }
}
