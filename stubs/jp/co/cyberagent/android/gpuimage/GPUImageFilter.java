// Stand-in for GPUImage's GPUImageFilter (a GL shader; no GL renderer here): the plain filter leaves colours as they are.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {

    /** Adds this filter's colour change after those already in matrix. */
    void concatTo(ColorMatrix matrix) {
    }
}
