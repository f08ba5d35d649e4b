package com.melneria.photogifeditor;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ColorQuantizer;
import com.squareup.gifencoder.Ditherer;
import com.squareup.gifencoder.FloydSteinbergDitherer;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.KMeansQuantizer;
import com.squareup.gifencoder.MedianCutQuantizer;
import com.squareup.gifencoder.NearestColorDitherer;
import com.squareup.gifencoder.UniformQuantizer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes an animated GIF through com.squareup.gifencoder. The GIF's size is the one given to
 * setSize, or else the first frame's; each frame is laid at the top-left of a canvas of that size.
 */
public class GifEncoder {

    private float frameRate;
    private int repeat;
    private int quality;
    private OutputStream out;
    private int width, height;
    private com.squareup.gifencoder.GifEncoder encoder;

    public GifEncoder(float frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * The GIF's loop count: 0 loops forever.
     */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * Lower is better colour and slower: 1 and below use k-means with dithering, up to 20 median
     * cut, above that a uniform palette.
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void start(OutputStream out) {
        this.out = out;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void addFrame(Bitmap bitmap) {
        if (width <= 0 || height <= 0) {
            setSize(bitmap.getWidth(), bitmap.getHeight());
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, Math.min(width, bitmap.getWidth()), Math.min(height, bitmap.getHeight()));
        ColorQuantizer quantizer = quality <= 1 ? KMeansQuantizer.INSTANCE
                : quality <= 20 ? MedianCutQuantizer.INSTANCE : UniformQuantizer.INSTANCE;
        Ditherer ditherer = quality <= 1 ? FloydSteinbergDitherer.INSTANCE : NearestColorDitherer.INSTANCE;
        ImageOptions options = new ImageOptions().setColorQuantizer(quantizer).setDitherer(ditherer)
                .setDelay((long) (1000 / frameRate), TimeUnit.MILLISECONDS);
        try {
            encoder().addImage(pixels, width, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void finish() {
        try {
            if (width > 0 && height > 0) {
                encoder().finishEncoding();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private com.squareup.gifencoder.GifEncoder encoder() throws IOException {
        if (encoder == null) {
            encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, repeat);
        }
        return encoder;
    }
}
