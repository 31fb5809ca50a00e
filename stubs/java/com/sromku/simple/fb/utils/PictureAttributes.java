/*
 * Stand-in for Simple Facebook's picture attributes (Facebook sign-in is not served and is not rebuilt here).
 */
package com.sromku.simple.fb.utils;

public class PictureAttributes {
    public enum PictureType { SMALL, NORMAL, LARGE, SQUARE }

    private PictureType type;
    private int height;
    private int width;

    public void setType(PictureType type) {
        this.type = type;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
