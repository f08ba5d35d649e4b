/*
 * Lifts brightness, softens contrast, then warms with white balance, in that order.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Soft, glowing warmth.
 */
public class FilterRise extends GPUImageFilterGroup {

    public FilterRise(Context context) {
        // Brightness adds 0.08 to each channel before contrast 0.9 pulls values toward 0.5; a
        // temperature of 6000 warms less than a higher setting would.
        addFilter(new GPUImageBrightnessFilter(0.08f));
        addFilter(new GPUImageContrastFilter(0.9f));
        addFilter(new GPUImageWhiteBalanceFilter(6000.0f, 0.0f));
    }
}
