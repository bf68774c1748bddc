// Stand-in for GPUImage's GPUImageContrastFilter: scales each colour channel around mid-grey (1 leaves it as it is).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageContrastFilter extends GPUImageFilter {
    private float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    void concatTo(ColorMatrix matrix) {
        float add = 127.5f * (1 - contrast);
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, add,
                0, contrast, 0, 0, add,
                0, 0, contrast, 0, add,
                0, 0, 0, 1, 0}));
    }
}
