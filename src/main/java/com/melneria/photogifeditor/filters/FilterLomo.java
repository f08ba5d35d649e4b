/*
 * Raises contrast, then saturation, then adds the earliest-starting black vignette of these
 * filters.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Saturated, punchy colour with heavy dark corners.
 */
public class FilterLomo extends GPUImageFilterGroup {

    public FilterLomo(Context context) {
        addFilter(new GPUImageContrastFilter(1.4f));
        addFilter(new GPUImageSaturationFilter(1.4f));
        // Darkening starts only 0.2 from the centre and is full at 0.75, so it covers more of the
        // frame than a later start would.
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.2f, 0.75f));
    }
}
