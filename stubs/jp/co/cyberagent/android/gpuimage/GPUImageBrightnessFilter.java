// Stand-in for GPUImage's GPUImageBrightnessFilter: adds brightness (-1..1) to each colour channel.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float brightness;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    void concatTo(ColorMatrix matrix) {
        float add = brightness * 255;
        matrix.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, add,
                0, 1, 0, 0, add,
                0, 0, 1, 0, add,
                0, 0, 0, 1, 0}));
    }
}
