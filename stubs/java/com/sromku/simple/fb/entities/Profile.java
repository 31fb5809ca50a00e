/*
 * Stand-in for Simple Facebook's Profile entity (Facebook sign-in is not served and is not rebuilt here).
 */
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.PictureAttributes;

public class Profile {
    private final String id;
    private final String name;
    private final String gender;
    private final String email;
    private final String picture;

    public Profile(String id, String name, String gender, String email, String picture) {
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getPicture() {
        return picture;
    }

    /** The fields asked for; the stand-in answers with the whole profile. */
    public static class Properties {
        private Properties() {
        }

        public static class Builder {
            public Builder add(String property) {
                return this;
            }

            public Builder add(String property, PictureAttributes attributes) {
                return this;
            }

            public Properties build() {
                return new Properties();
            }
        }
    }
}
