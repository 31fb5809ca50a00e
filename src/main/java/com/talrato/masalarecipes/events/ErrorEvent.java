/*
 * Carries an error's name, message and a map of detail strings, and Gson maps each field to the
 * JSON key of the same name.
 */
package com.talrato.masalarecipes.events;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ErrorEvent {
    @SerializedName("name")
    private final String name;
    @SerializedName("message")
    private final String message;
    @SerializedName("description")
    private final Map<String, String> description;

    /**
     * Uses empty strings and an empty map, so none of the getters returns null for an instance
     * built this way.
     */
    public ErrorEvent() {
        this.name = "";
        this.message = "";
        this.description = new HashMap<>();
    }

    public ErrorEvent(String name, String message) {
        this.name = name;
        this.message = message;
        this.description = new HashMap<>();
    }

    /**
     * Keeps the given map itself rather than a copy, so later changes to it show through
     * getDescription.
     */
    public ErrorEvent(String name, String message, Map<String, String> description) {
        this.name = name;
        this.message = message;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getDescription() {
        return description;
    }
}
