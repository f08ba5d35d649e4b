package com.melneria.photogifeditor.multitouch.objects;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A bitmap layer; it starts scaled down to at most a third of the screen's width.
 */
public class BitmapSticker extends StickerLayer {

    public BitmapSticker(Bitmap bitmap, Resources resources) {
        super(bitmap);
        float maxWidth = resources.getDisplayMetrics().widthPixels / 3f;
        if (bitmap.getWidth() > maxWidth) {
            scale = maxWidth / bitmap.getWidth();
        }
    }
}
