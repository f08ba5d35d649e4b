/*
 * Tints toward blue, then raises contrast, then lifts brightness, in that order.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;

/**
 * Cool blue tint with a crisp, bright finish.
 */
public class FilterHudson extends GPUImageFilterGroup {

    public FilterHudson(Context context) {
        // Blue is multiplied by 1.15 and red by 0.9, so 0.6 becomes 0.69 blue and 0.54 red before
        // contrast 1.2 spreads them further.
        addFilter(new GPUImageRGBFilter(0.9f, 1.0f, 1.15f));
        addFilter(new GPUImageContrastFilter(1.2f));
        addFilter(new GPUImageBrightnessFilter(0.05f));
    }
}
