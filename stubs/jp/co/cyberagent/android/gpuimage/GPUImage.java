// Stand-in for GPUImage (a GL renderer, in a modified fork that no registry serves): takes the
// camera's preview frames, turned and mirrored as setUpCamera says, and hands each to its view.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

public class GPUImage {
    private final GPUImageView view;

    GPUImage(GPUImageView view) {
        this.view = view;
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        camera.setPreviewCallback((data, cam) -> {
            Camera.Size size = cam.getParameters().getPreviewSize();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
                    .compressToJpeg(new Rect(0, 0, size.width, size.height), 90, jpeg);
            Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
            if (frame == null) return;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
            view.setFrame(Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true));
        });
        camera.startPreview();
    }
}
