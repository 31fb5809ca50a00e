/*
 * Stand-in for Simple Facebook's Feed entity (Facebook sign-in is not served and is not rebuilt here).
 */
package com.sromku.simple.fb.entities;

public class Feed {
    private final String name;

    private Feed(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private String name;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Description, picture and link are dropped here, so only the name reaches the built Feed.
         */
        public Builder setDescription(String description) {
            return this;
        }

        public Builder setPicture(String picture) {
            return this;
        }

        public Builder setLink(String link) {
            return this;
        }

        public Feed build() {
            return new Feed(name);
        }
    }
}
