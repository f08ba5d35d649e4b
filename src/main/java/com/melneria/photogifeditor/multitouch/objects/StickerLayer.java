package com.melneria.photogifeditor.multitouch.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * One layer over the frame: an image drawn with its centre at (centerX, centerY), scaled by scale
 * and turned by angle degrees about that centre.
 */
public abstract class StickerLayer {

    public float centerX, centerY, scale = 1f, angle;
    public boolean placed;
    protected Bitmap image;

    protected StickerLayer(Bitmap image) {
        this.image = image;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(angle);
        canvas.scale(scale, scale);
        canvas.drawBitmap(image, -image.getWidth() / 2f, -image.getHeight() / 2f, null);
        canvas.restore();
    }

    /**
     * True when the point falls on the drawn image: it is turned back into the image's own frame.
     */
    public boolean contains(float x, float y) {
        double rad = Math.toRadians(-angle);
        float dx = x - centerX, dy = y - centerY;
        double localX = (dx * Math.cos(rad) - dy * Math.sin(rad)) / scale;
        double localY = (dx * Math.sin(rad) + dy * Math.cos(rad)) / scale;
        return Math.abs(localX) <= image.getWidth() / 2f && Math.abs(localY) <= image.getHeight() / 2f;
    }
}
