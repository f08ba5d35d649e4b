/*
 * Runs strong contrast, extra saturation and a black vignette, in that order.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Strong contrast and saturation with dark edges.
 */
public class FilterHefe extends GPUImageFilterGroup {

    public FilterHefe(Context context) {
        // Contrast 1.5 moves 0.3 to 0.2 and 0.7 to 0.8; the vignette starts darkening 0.3 from the
        // centre and is full at 0.75.
        addFilter(new GPUImageContrastFilter(1.5f));
        addFilter(new GPUImageSaturationFilter(1.3f));
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f));
    }
}
