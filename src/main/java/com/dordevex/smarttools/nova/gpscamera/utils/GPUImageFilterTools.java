package com.dordevex.smarttools.nova.gpscamera.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

/**
 * Maps the edit screen's 0..100 seek values onto its four filters; each is neutral at the screen's
 * reset value: brightness 50 gives 0, contrast 25 gives 1, saturation 50 gives 1, hue 0 gives 0.
 */
public class GPUImageFilterTools {

    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percentage) {
            // Any other filter type is left unchanged.
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1, 1));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0, 4));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0, 2));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percentage, 0, 360));
            }
        }

        /**
         * Linear map of 0..100 onto start..end. Brightness 25 gives -0.5, contrast 50 gives 2, hue
         * 75 gives 270. Values outside 0..100 are not clamped.
         */
        private static float range(int percentage, float start, float end) {
            return (end - start) * percentage / 100f + start;
        }
    }
}
