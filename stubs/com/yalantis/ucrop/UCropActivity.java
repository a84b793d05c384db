/*
 * Stand-in for the uCrop library's crop screen (com.yalantis.ucrop), which no registry here
 * serves. It shows nothing: it reads the source image, crops it centred to the chosen aspect
 * ratio, scales it down to the maximum result size, writes it to the destination and finishes
 * with RESULT_OK, or with RESULT_CANCELED when the image cannot be read or written.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(crop(getIntent().getExtras()) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean crop(Bundle extras) {
        Uri source = extras.getParcelable(UCrop.EXTRA_INPUT_URI);
        Uri destination = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return false;
        }
        if (image == null) {
            return false;
        }

        // A ratio with a side of 0 keeps the image's own ratio.
        int width = image.getWidth();
        int height = image.getHeight();
        float ratioX = extras.getFloat(UCrop.EXTRA_ASPECT_X);
        float ratioY = extras.getFloat(UCrop.EXTRA_ASPECT_Y);
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                width = Math.max(1, Math.round(height * ratioX / ratioY));
            } else {
                height = Math.max(1, Math.round(width * ratioY / ratioX));
            }
        }

        float scale = 1f;
        int maxWidth = extras.getInt(UCrop.EXTRA_MAX_WIDTH);
        int maxHeight = extras.getInt(UCrop.EXTRA_MAX_HEIGHT);
        if (maxWidth > 0) {
            scale = Math.min(scale, (float) maxWidth / width);
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, (float) maxHeight / height);
        }

        Bitmap cropped = Bitmap.createBitmap(image,
                (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
        Bitmap result = Bitmap.createScaledBitmap(cropped,
                Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);

        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                extras.getString(UCrop.EXTRA_FORMAT, Bitmap.CompressFormat.JPEG.name()));
        // The destination may be a bare file path or a file Uri; getPath() gives the path of both.
        try (OutputStream out = new FileOutputStream(destination.getPath())) {
            return result.compress(format, extras.getInt(UCrop.EXTRA_QUALITY, 90), out);
        } catch (IOException e) {
            return false;
        }
    }
}
