/*
 * Chains four passes: contrast, saturation, a channel tint and a black vignette, each feeding the
 * next.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Cross-processed: vivid colour, strong contrast and dark corners.
 */
public class FilterXproII extends GPUImageFilterGroup {

    public FilterXproII(Context context) {
        addFilter(new GPUImageContrastFilter(1.3f));
        addFilter(new GPUImageSaturationFilter(1.2f));
        // Green is multiplied by 1.05 and blue by 0.9, with red unchanged; this acts on the output
        // of the contrast and saturation passes, so it tints the already boosted colour.
        addFilter(new GPUImageRGBFilter(1.0f, 1.05f, 0.9f));
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f));
    }
}
