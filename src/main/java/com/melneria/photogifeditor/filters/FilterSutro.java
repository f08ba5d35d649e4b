/*
 * Desaturates, darkens, then adds a black vignette, in that order.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Dark, desaturated and brooding, with burnt edges.
 */
public class FilterSutro extends GPUImageFilterGroup {

    public FilterSutro(Context context) {
        addFilter(new GPUImageSaturationFilter(0.6f));
        // Brightness -0.1 subtracts from every channel, so 0.05 drops to zero after clamping; the
        // vignette starts 0.25 from the centre and is full at 0.75.
        addFilter(new GPUImageBrightnessFilter(-0.1f));
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.25f, 0.75f));
    }
}
