// Stand-in for the Facebook sign-in service's profile picture request attributes.
package com.sromku.simple.fb.utils;

public class PictureAttributes extends Attributes {

    public enum PictureType {
        SQUARE
    }

    private int height;
    private int width;
    private PictureType type;

    PictureAttributes() {
    }

    /**
     * Size and type are only stored and nothing here reads them, unlike the library's picture
     * request.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setType(PictureType type) {
        this.type = type;
    }
}
