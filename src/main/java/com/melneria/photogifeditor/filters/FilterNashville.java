/*
 * Tints warm, flattens contrast, then lifts brightness, in that order.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;

/**
 * Pink-warm, pastel and low in contrast.
 */
public class FilterNashville extends GPUImageFilterGroup {

    public FilterNashville(Context context) {
        // Red is multiplied by 1.1 and blue by 0.9, with green unchanged.
        addFilter(new GPUImageRGBFilter(1.1f, 1.0f, 0.9f));
        // Contrast 0.85 moves 0.1 to 0.16; brightness then adds 0.05 to every channel, giving
        // 0.21.
        addFilter(new GPUImageContrastFilter(0.85f));
        addFilter(new GPUImageBrightnessFilter(0.05f));
    }
}
