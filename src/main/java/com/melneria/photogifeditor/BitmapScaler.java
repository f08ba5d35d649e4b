package com.melneria.photogifeditor;

import android.graphics.Bitmap;

/**
 * Scales a bitmap into a box. FIT keeps the aspect ratio, so one side may be shorter than asked.
 */
public class BitmapScaler {

    public enum ScaleType {
        FIT
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ScaleType scaleType) {
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }
}
