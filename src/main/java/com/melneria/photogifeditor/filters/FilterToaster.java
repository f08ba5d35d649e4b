/*
 * Tints orange, raises contrast, then adds a black vignette, in that order.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Burnt orange warmth, high contrast and a vignette.
 */
public class FilterToaster extends GPUImageFilterGroup {

    public FilterToaster(Context context) {
        // Red is multiplied by 1.2 and blue by 0.85, so 0.5 becomes 0.6 red and 0.425 blue;
        // contrast 1.3 then spreads these to 0.63 and 0.4025.
        addFilter(new GPUImageRGBFilter(1.2f, 1.0f, 0.85f));
        addFilter(new GPUImageContrastFilter(1.3f));
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f));
    }
}
