/*
 * Lifts brightness, cuts blue while raising red and green, then lowers saturation slightly, in
 * that order.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Washed-out yellow brightness.
 */
public class FilterWalden extends GPUImageFilterGroup {

    public FilterWalden(Context context) {
        addFilter(new GPUImageBrightnessFilter(0.1f));
        // Applied after the 0.1 lift, so a 0.5 blue becomes 0.6 and then 0.48, while red and green
        // reach 0.63.
        addFilter(new GPUImageRGBFilter(1.05f, 1.05f, 0.8f));
        addFilter(new GPUImageSaturationFilter(0.9f));
    }
}
