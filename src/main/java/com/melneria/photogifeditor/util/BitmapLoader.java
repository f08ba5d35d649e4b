/*
 * Loads an image file in two decode passes. The first reads only its bounds so a sample size can
 * be chosen; the second decodes at that reduction, and the result is then scaled to fit the box
 * and converted to the requested config if it differs.
 */
package com.melneria.photogifeditor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.melneria.photogifeditor.BitmapScaler;
import com.melneria.photogifeditor.GifEditorActivity;

/**
 * Loads an image file, given as a Uri of its plain path, fitted inside width x height in the given
 * config.
 */
public class BitmapLoader {

    public static Bitmap load(Context context, Uri uri, int width, int height, Bitmap.Config config) {
        // Only the path part of the Uri is used, so the Uri has to name a file on disk.
        String path = uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = GifEditorActivity.calculateSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Bitmap scaled = BitmapScaler.scaleBitmap(bitmap, width, height, BitmapScaler.ScaleType.FIT);
        // A null config keeps whatever the decoder produced. A copy is made only when the configs
        // differ, and copy(config, false) returns an immutable bitmap.
        return config == null || scaled.getConfig() == config ? scaled : scaled.copy(config, false);
    }
}
