/*
 * Chains three GPUImage passes that run in the order added: a channel multiply, a brightness lift
 * and a contrast cut.
 */
package com.melneria.photogifeditor.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;

/**
 * Rosy, bright and slightly faded, like the late-seventies prints.
 */
public class Filter1977 extends GPUImageFilterGroup {

    public Filter1977(Context context) {
        // Red is multiplied by 1.1, green by 0.95 and blue by 1.05, so a mid grey of 0.5 becomes
        // 0.55, 0.475 and 0.525.
        addFilter(new GPUImageRGBFilter(1.1f, 0.95f, 1.05f));
        addFilter(new GPUImageBrightnessFilter(0.05f));
        addFilter(new GPUImageContrastFilter(0.9f));
    }
}
