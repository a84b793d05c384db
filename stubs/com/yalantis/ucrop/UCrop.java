/*
 * Stand-in for the uCrop library (com.yalantis.ucrop), which no registry here serves: only the
 * members this app calls. UCropActivity crops for real, without a crop screen.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yalantis.ucrop.model.AspectRatio;

public class UCrop {
    /**
     * This stub sets 4501, unlike uCrop, where REQUEST_CROP is 69.
     */
    public static final int REQUEST_CROP = 4501;

    static final String EXTRA_INPUT_URI = "ucrop_input_uri";
    static final String EXTRA_OUTPUT_URI = "ucrop_output_uri";
    static final String EXTRA_FORMAT = "ucrop_format";
    static final String EXTRA_QUALITY = "ucrop_quality";
    static final String EXTRA_MAX_WIDTH = "ucrop_max_width";
    static final String EXTRA_MAX_HEIGHT = "ucrop_max_height";
    static final String EXTRA_ASPECT_X = "ucrop_aspect_x";
    static final String EXTRA_ASPECT_Y = "ucrop_aspect_y";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.optionBundle);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(getIntent(activity), requestCode);
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getIntent(context), requestCode);
    }

    private Intent getIntent(Context context) {
        return new Intent(context, UCropActivity.class).putExtras(extras);
    }

    public static class Options {
        private final Bundle optionBundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            optionBundle.putString(EXTRA_FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            optionBundle.putInt(EXTRA_QUALITY, quality);
        }

        /** A side of 0 sets no limit on that side. */
        public void withMaxResultSize(int width, int height) {
            optionBundle.putInt(EXTRA_MAX_WIDTH, width);
            optionBundle.putInt(EXTRA_MAX_HEIGHT, height);
        }

        /** The ratio at selectedByDefault is the one cropped to. */
        public void setAspectRatioOptions(int selectedByDefault, AspectRatio... aspectRatios) {
            // This stub keeps only the ratio at selectedByDefault, unlike uCrop, which passes
            // every ratio so the user can switch between them on its crop screen.
            optionBundle.putFloat(EXTRA_ASPECT_X, aspectRatios[selectedByDefault].getX());
            optionBundle.putFloat(EXTRA_ASPECT_Y, aspectRatios[selectedByDefault].getY());
        }

        // There is no crop screen, so gestures, free-style cropping and colours change nothing.
        public void setFreeStyleCropEnabled(boolean enabled) {
        }

        public void setAllowedGestures(int scale, int rotate, int all) {
        }

        public void setActiveWidgetColor(int color) {
        }

        public void setLogoColor(int color) {
        }

        public void setStatusBarColor(int color) {
        }

        public void setToolbarColor(int color) {
        }

        public void setToolbarWidgetColor(int color) {
        }
    }
}
