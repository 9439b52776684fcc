// Stand-in for the Facebook sign-in service's request attributes.
package com.sromku.simple.fb.utils;

public class Attributes {

    protected Attributes() {
    }

    public static PictureAttributes createPictureAttributes() {
        return new PictureAttributes();
    }
}
