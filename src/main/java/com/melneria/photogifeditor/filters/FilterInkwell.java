/*
 * Converts to grey and then raises contrast, so the contrast pass works on a single luminance
 * value per pixel.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

/**
 * Black and white with firm contrast.
 */
public class FilterInkwell extends GPUImageFilterGroup {

    public FilterInkwell(Context context) {
        addFilter(new GPUImageGrayscaleFilter());
        // A contrast of 1.2 pushes values away from 0.5, so 0.25 becomes 0.2.
        addFilter(new GPUImageContrastFilter(1.2f));
    }
}
