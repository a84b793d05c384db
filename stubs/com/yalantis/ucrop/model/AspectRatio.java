/*
 * Stand-in for the uCrop library's aspect ratio option (com.yalantis.ucrop.model), which no
 * registry here serves. The title names the ratio on a crop screen, which the stand-in has not.
 */
package com.yalantis.ucrop.model;

public class AspectRatio {
    private final float x;
    private final float y;

    public AspectRatio(String title, float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
