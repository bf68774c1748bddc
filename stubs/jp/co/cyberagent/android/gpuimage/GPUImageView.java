// Stand-in for the GPUImageView of a customised GPUImage (saveToPictures with a rotation, onPictureSaved(Bitmap);
// no registry serves it, and its GL renderer is not rebuilt): a frame whose ImageView shows GPUImage's filtered
// image.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends FrameLayout {
    private final GPUImage gpuImage = new GPUImage(this);
    private final ImageView image;

    public GPUImageView(Context context) {
        super(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        requestRender();
    }

    public void requestRender() {
        image.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }

    /**
     * Does nothing here; GPUImageView pauses its GL surface.
     */
    public void onPause() {
    }

    /**
     * Writes the filtered image, turned by rotation degrees, as a JPEG to Pictures/folderName/fileName and hands
     * it to the listener on the main thread. Before the first image there is nothing to save.
     */
    public void saveToPictures(String folderName, String fileName, int rotation, OnPictureSavedListener listener) {
        Bitmap bitmap = gpuImage.getBitmapWithFilterApplied();
        if (bitmap == null) {
            Log.w("GPUImageView", "saveToPictures: no image yet");
            return;
        }
        if (rotation % 360 != 0) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            bitmap = GPUImage.turn(pixels, bitmap.getWidth(), bitmap.getHeight(), rotation, false, false);
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                folderName + "/" + fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.w("GPUImageView", "saveToPictures", e);
            return;
        }
        Bitmap saved = bitmap;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onPictureSaved(saved));
        }
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(Bitmap bitmap);
    }
}
