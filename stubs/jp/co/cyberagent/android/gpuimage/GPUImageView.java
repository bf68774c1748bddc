// Stand-in for GPUImage's GPUImageView (a GL renderer, in a modified fork that no registry
// serves): shows the last camera preview frame, and saveToPictures writes it as a JPEG under
// Pictures/<folder>/<file>, turned by the given degrees, then hands the bitmap to the listener on
// the main thread.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends FrameLayout {
    private final GPUImage gpuImage = new GPUImage(this);
    private final ImageView image;
    private Bitmap frame;

    public GPUImageView(Context context) {
        super(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    void setFrame(Bitmap bitmap) {
        frame = bitmap;
        image.setImageBitmap(bitmap);
    }

    public void onPause() {
    }

    public void saveToPictures(String folderName, String fileName, int degrees, OnPictureSavedListener listener) {
        Bitmap bitmap = frame != null ? frame
                : Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName + "/" + fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Bitmap saved = bitmap;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPictureSaved(saved));
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(Bitmap bitmap);
    }
}
