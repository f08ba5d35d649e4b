/*
 * Runs brightness, saturation and a black vignette in that order, each pass feeding the next.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Bright and airy, with lifted colour and darkened corners.
 */
public class FilterAmaro extends GPUImageFilterGroup {

    public FilterAmaro(Context context) {
        addFilter(new GPUImageBrightnessFilter(0.1f));
        addFilter(new GPUImageSaturationFilter(1.3f));
        // Centred at (0.5, 0.5) in texture coordinates; darkening starts 0.4 from the centre and
        // is full at 0.75, so the middle is left untouched.
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.4f, 0.75f));
    }
}
