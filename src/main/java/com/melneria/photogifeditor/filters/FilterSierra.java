/*
 * Lowers contrast, then saturation, then adds a black vignette, in that order.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Faded, dusty colour with a gentle vignette.
 */
public class FilterSierra extends GPUImageFilterGroup {

    public FilterSierra(Context context) {
        addFilter(new GPUImageContrastFilter(0.85f));
        // Saturation 0.8 keeps 80% of each pixel's colour and 20% of its grey; the contrast of
        // 0.85 applied before it moves 0.9 to 0.84.
        addFilter(new GPUImageSaturationFilter(0.8f));
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.4f, 0.75f));
    }
}
