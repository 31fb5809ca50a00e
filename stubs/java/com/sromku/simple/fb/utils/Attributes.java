/*
 * Stand-in for Simple Facebook's Attributes factory (Facebook sign-in is not served and is not rebuilt here).
 */
package com.sromku.simple.fb.utils;

public final class Attributes {
    private Attributes() {
    }

    public static PictureAttributes createPictureAttributes() {
        return new PictureAttributes();
    }
}
