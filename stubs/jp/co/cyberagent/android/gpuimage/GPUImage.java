// Stand-in for GPUImage's GPUImage (a GL renderer, not rebuilt here): holds the last camera preview frame or the
// image set, and hands it out with the colour filters applied through a ColorMatrix, pixel by pixel.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.hardware.Camera;

public class GPUImage {
    private final GPUImageView view;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    GPUImage(GPUImageView view) {
        this.view = view;
    }

    void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    void setImage(Bitmap image) {
        this.image = image;
    }

    /** Each NV21 preview frame, turned by degrees and flipped as asked, becomes the image shown. */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback((data, previewCamera) -> {
            image = turn(nv21ToArgb(data, size.width, size.height), size.width, size.height,
                    degrees, flipHorizontal, flipVertical);
            view.requestRender();
        });
        camera.startPreview();
    }

    /** A new bitmap of the current image with the filter applied, or null before any image. */
    public Bitmap getBitmapWithFilterApplied() {
        if (image == null) {
            return null;
        }
        // Only colour-matrix filters change the result here; GPUImage runs each filter's shader,
        // so transforms also act there.
        ColorMatrix matrix = new ColorMatrix();
        filter.concatTo(matrix);
        float[] m = matrix.getArray();
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p >>> 24, r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            pixels[i] = channel(m, 15, r, g, b, a) << 24 | channel(m, 0, r, g, b, a) << 16
                    | channel(m, 5, r, g, b, a) << 8 | channel(m, 10, r, g, b, a);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int channel(float[] m, int row, int r, int g, int b, int a) {
        float v = m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3] * a + m[row + 4];
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    private static int[] nv21ToArgb(byte[] data, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = data[y * width + x] & 0xff;
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (data[uv] & 0xff) - 128;
                int u = (data[uv + 1] & 0xff) - 128;
                int r = clamp(lum + 1.402f * v);
                int g = clamp(lum - 0.344f * u - 0.714f * v);
                int b = clamp(lum + 1.772f * u);
                argb[y * width + x] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        return argb;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /** Turns pixels clockwise by 0, 90, 180 or 270 degrees, then flips them as asked. */
    static Bitmap turn(int[] pixels, int width, int height, int degrees, boolean flipHorizontal, boolean flipVertical) {
        boolean across = degrees % 180 != 0;
        int outWidth = across ? height : width;
        int outHeight = across ? width : height;
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int ox = x, oy = y;
                switch ((degrees % 360 + 360) % 360) {
                    case 90: ox = height - 1 - y; oy = x; break;
                    case 180: ox = width - 1 - x; oy = height - 1 - y; break;
                    case 270: ox = y; oy = width - 1 - x; break;
                }
                if (flipHorizontal) ox = outWidth - 1 - ox;
                if (flipVertical) oy = outHeight - 1 - oy;
                out[oy * outWidth + ox] = pixels[y * width + x];
            }
        }
        return Bitmap.createBitmap(out, outWidth, outHeight, Bitmap.Config.ARGB_8888);
    }
}
