/*
 * Warms through white balance, pushes red up and blue down, then raises saturation, in that order.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Hot, orange-warm light.
 */
public class FilterLordKelvin extends GPUImageFilterGroup {

    public FilterLordKelvin(Context context) {
        // A temperature of 7500 is above the library's default of 5000 and shifts the image toward
        // warm; a tint of 0 adds no green or magenta.
        addFilter(new GPUImageWhiteBalanceFilter(7500.0f, 0.0f));
        addFilter(new GPUImageRGBFilter(1.15f, 1.0f, 0.8f));
        addFilter(new GPUImageSaturationFilter(1.2f));
    }
}
