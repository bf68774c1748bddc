// Stand-in for GPUImage's GPUImageFilterGroup: applies its filters in list order.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    @Override
    void concatTo(ColorMatrix matrix) {
        for (GPUImageFilter filter : filters) {
            filter.concatTo(matrix);
        }
    }
}
