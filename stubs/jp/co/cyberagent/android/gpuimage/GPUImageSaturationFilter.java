// Stand-in for GPUImage's GPUImageSaturationFilter: 0 is grey, 1 leaves colours as they are.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageSaturationFilter extends GPUImageFilter {
    private float saturation;

    public GPUImageSaturationFilter() {
        this(1f);
    }

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    void concatTo(ColorMatrix matrix) {
        ColorMatrix saturate = new ColorMatrix();
        saturate.setSaturation(saturation);
        matrix.postConcat(saturate);
    }
}
