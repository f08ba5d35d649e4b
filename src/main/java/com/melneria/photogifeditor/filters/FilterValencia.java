/*
 * Applies a light sepia, a slight contrast cut and a small brightness lift, in that order.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * Warm, slightly faded antique tone.
 */
public class FilterValencia extends GPUImageFilterGroup {

    public FilterValencia(Context context) {
        // Intensity 0.2 mixes 20% of the sepia result into the original; contrast 0.95 then moves
        // 0.1 to 0.12.
        addFilter(new GPUImageSepiaToneFilter(0.2f));
        addFilter(new GPUImageContrastFilter(0.95f));
        addFilter(new GPUImageBrightnessFilter(0.05f));
    }
}
