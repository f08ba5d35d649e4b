/*
 * Applies contrast, then desaturation, then a channel tint, in that order.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Hard contrast with muted, metallic colour.
 */
public class FilterBrannan extends GPUImageFilterGroup {

    public FilterBrannan(Context context) {
        // Contrast scales each channel's distance from 0.5, so 1.4 moves 0.3 to 0.22; saturation
        // 0.7 then blends 30% toward grey.
        addFilter(new GPUImageContrastFilter(1.4f));
        addFilter(new GPUImageSaturationFilter(0.7f));
        addFilter(new GPUImageRGBFilter(1.05f, 1.0f, 0.9f));
    }
}
