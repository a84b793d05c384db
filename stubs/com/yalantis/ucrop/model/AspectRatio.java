/*
 * Stand-in for the uCrop library's aspect ratio option (com.yalantis.ucrop.model), which no
 * registry here serves. The title names the ratio on a crop screen, which the stand-in has not.
 */
package com.yalantis.ucrop.model;

public class AspectRatio {
    private final float aspectRatioX;
    private final float aspectRatioY;

    public AspectRatio(String aspectRatioTitle, float aspectRatioX, float aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public float getAspectRatioX() {
        return aspectRatioX;
    }

    public float getAspectRatioY() {
        return aspectRatioY;
    }
}
