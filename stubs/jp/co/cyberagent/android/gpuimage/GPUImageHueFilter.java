// Stand-in for GPUImage's GPUImageHueFilter: turns the hue by the given degrees around the grey axis.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageHueFilter extends GPUImageFilter {
    private float hue;

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    void concatTo(ColorMatrix matrix) {
        double radians = Math.toRadians(hue);
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        float r = 0.213f, g = 0.715f, b = 0.072f;
        matrix.postConcat(new ColorMatrix(new float[]{
                r + c * (1 - r) - s * r, g - c * g - s * g, b - c * b + s * (1 - b), 0, 0,
                r - c * r + s * 0.143f, g + c * (1 - g) + s * 0.140f, b - c * b - s * 0.283f, 0, 0,
                r - c * r - s * (1 - r), g - c * g + s * g, b + c * (1 - b) + s * b, 0, 0,
                0, 0, 0, 1, 0}));
    }
}
