/*
 * Runs a partial sepia pass, a mild contrast cut and a black vignette, in that order.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Warm sepia wash, soft contrast and a vignette.
 */
public class FilterEarlybird extends GPUImageFilterGroup {

    public FilterEarlybird(Context context) {
        // Sepia at intensity 0.3 keeps most of the original colour; contrast 0.9 then moves 0.2 to
        // 0.23.
        addFilter(new GPUImageSepiaToneFilter(0.3f));
        addFilter(new GPUImageContrastFilter(0.9f));
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f));
    }
}
