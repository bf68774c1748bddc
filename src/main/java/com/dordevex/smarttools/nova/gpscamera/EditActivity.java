/*
 * Lets the user adjust the brightness, contrast, saturation and hue of one photo, crop it, and
 * save the filtered result as a new JPEG. On first start the photo comes from the file manager
 * entry at the "pos" intent extra; after a crop it comes from the crop output. It is decoded and
 * shown in a GPUImageView sized to fit the screen. One seek bar drives whichever of four buttons
 * is selected: it feeds the progress to that filter's adjuster and remembers it for that filter.
 * Saving renders the filtered bitmap in SaveTask off the main thread, then a callback writes it to
 * the Pictures folder, registers it and closes the screen, while slider values, the selected
 * button and the source URI survive recreation through the saved instance state.
 */
package com.dordevex.smarttools.nova.gpscamera;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gpscamera.utils.GPUImageFilterTools;
import com.dordevex.smarttools.nova.gpscamera.utils.GpsCameraFileManager;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditActivity extends AppCompatActivity {
    private GPUImageView img;
    /**
     * The four progress fields hold the last slider value for each filter, and their starting
     * values equal the reset values the buttons assign (50, 25, 50, 0); position is the index
     * handed to the file manager when no source URI is known yet.
     */
    private int brightnessProgress = 50, contrastProgress = 25, saturationProgress = 50, hueProgress = 0, position;
    private GPUImageFilterTools.FilterAdjuster brightnessFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster contrastFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster saturationFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster hueFilterAdjuster;
    private TextView btnBrightness, btnContrast, btnSaturation, btnHue, btnCrop;
    private SeekBar seekBar;
    private GPUImageFilterGroup mFilter;
    private RelativeLayout layRoot;
    /**
     * resetValue is where the refresh button puts the slider, and it changes with the selected
     * button.
     */
    private int screenWidth, screenHeight, resetValue;
    private View layProgress;
    private Bitmap originalBitmap;

    /**
     * 0 is brightness, 1 contrast, 2 saturation and 3 hue; it is saved so that recreation
     * reselects the same button.
     */
    private int selectedButtonTag = 0;

    /**
     * The image being edited; it starts null, is set from the file manager path, and is replaced
     * by each successful crop output.
     */
    private Uri sourceUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gc_activity_edit);

        position = 0;
        if (getIntent() != null && getIntent().getExtras() != null) {
            position = getIntent().getIntExtra("pos", 0);
        }

        // State is restored before views and listeners are set up, because initListeners reads
        // sourceUri to pick which image to decode.
        if (savedInstanceState != null) {
            brightnessProgress = savedInstanceState.getInt("brightnessProgress", brightnessProgress);
            contrastProgress = savedInstanceState.getInt("contrastProgress", contrastProgress);
            saturationProgress = savedInstanceState.getInt("saturationProgress", saturationProgress);
            hueProgress = savedInstanceState.getInt("hueProgress", hueProgress);
            selectedButtonTag = savedInstanceState.getInt("selectedButtonTag", selectedButtonTag);
            sourceUri = savedInstanceState.getParcelable("sourceUri");
        }

        // The screen size must be known before initListeners decodes the image and setBitmap sizes
        // the view from it.
        initScreenSize();
        connectViews();

        {
            // The four filters are chained in one group in the order brightness, contrast,
            // saturation, hue. Each adjuster wraps its own filter, so slider moves change the
            // group that setBitmap attaches to the view, and the group must exist before
            // initListeners calls setBitmap.
            GPUImageBrightnessFilter brightnessFilter = new GPUImageBrightnessFilter();
            GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter(1.0f);
            GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
            GPUImageHueFilter hueFilter = new GPUImageHueFilter(0.0f);

            brightnessFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(brightnessFilter);
            contrastFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(contrastFilter);
            saturationFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(saturationFilter);
            hueFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(hueFilter);

            List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
            filters.add(brightnessFilter);
            filters.add(contrastFilter);
            filters.add(saturationFilter);
            filters.add(hueFilter);
            mFilter = new GPUImageFilterGroup(filters);
        }

        initListeners();

        // Reselecting the saved button moves the slider to its saved value, but the change
        // listener is not attached yet. All four saved values are therefore applied explicitly
        // afterwards and a render is requested.
        if (savedInstanceState != null) {
            switch (selectedButtonTag) {
                case 0:
                    btnBrightness.performClick();
                    break;
                case 1:
                    btnContrast.performClick();
                    break;
                case 2:
                    btnSaturation.performClick();
                    break;
                case 3:
                    btnHue.performClick();
                    break;
            }

            brightnessFilterAdjuster.adjust(brightnessProgress);
            contrastFilterAdjuster.adjust(contrastProgress);
            saturationFilterAdjuster.adjust(saturationProgress);
            hueFilterAdjuster.adjust(hueProgress);

            if (img != null)
                img.requestRender();
        }
        else {
            // On first start brightness is the selected control, and this click also happens
            // before the slider listener exists.
            btnBrightness.performClick();
        }

        // Each change goes only to the filter of the selected button and is stored in that
        // filter's progress field; if no button is selected nothing is adjusted, but a render is
        // still requested.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (btnBrightness.isSelected()) {
                    brightnessFilterAdjuster.adjust(progress);
                    brightnessProgress = progress;
                }
                else if(btnContrast.isSelected()) {
                    contrastFilterAdjuster.adjust(progress);
                    contrastProgress = progress;
                }
                else if (btnSaturation.isSelected()) {
                    saturationFilterAdjuster.adjust(progress);
                    saturationProgress = progress;
                }
                else if (btnHue.isSelected()) {
                    hueFilterAdjuster.adjust(progress);
                    hueProgress = progress;
                }

                if (img != null)
                    img.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Sends a local broadcast with the application's SHOW_AD action, and onBackPressed sends
        // the same one.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    private void connectViews() {
        btnBrightness = (TextView) findViewById(R.id.btnBrightness);
        btnContrast = (TextView) findViewById(R.id.btnContrast);
        btnSaturation = (TextView) findViewById(R.id.btnSaturation);
        btnHue = (TextView) findViewById(R.id.btnHue);
        btnCrop = (TextView) findViewById(R.id.btnCrop);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        layRoot = (RelativeLayout) findViewById(R.id.layRoot);

        layProgress = findViewById(R.id.layProgress);
    }

    /**
     * Decodes at full size with default options; an unopenable URI throws FileNotFoundException,
     * while undecodable data yields null, which setBitmap ignores.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, null);
    }

    private void initListeners() {
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.btnSave).setOnClickListener(v -> {
            // The name is a timestamp to the second, formatted with Locale.US so the digits are
            // ASCII, which means two saves in the same second produce the same name.
            String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
            // The callback runs on the main thread, and only after SaveTask has written the
            // filtered bitmap to this same Pictures path. It compresses the bitmap to that path,
            // adds the file to the file manager, inserts a MediaStore row and returns RESULT_OK to
            // the caller.
            saveToPictures(getString(R.string.folder_name), imageFileName, 0, bitmap -> {
                File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File file = new File(storageDir, getString(R.string.folder_name) + "/" + imageFileName);

                try {
                    // Creates the folder under Pictures on first save; if the file cannot be
                    // opened the error is only logged and the steps below still run.
                    file.getParentFile().mkdirs();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                GpsCameraFileManager.getInstance().addPhoto(file);

                try {
                    ContentValues image = new ContentValues();
                    image.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                    image.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                    image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    // The bucket id is the hash code of the lowercased full path, and the display
                    // name is the lowercased file name.
                    image.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
                    image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
                    image.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    // Any insert failure is swallowed, so the screen still closes with RESULT_OK.
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                }
                catch (Exception e) {

                }

                setResult(RESULT_OK);
                onBackPressed();
            });
        });

        // Setting the progress fires the slider listener, so the selected filter is reset and
        // re-rendered as well.
        findViewById(R.id.btnRefresh).setOnClickListener(v -> seekBar.setProgress(resetValue));

        try {
            // A restored or cropped URI takes priority, and the file manager path at position is
            // used only when none exists. That path is exposed through the app's FileProvider
            // authority.
            if (sourceUri == null) {
                sourceUri = FileProvider.getUriForFile(this, "com.dordevex.smarttools.nova.provider", new File(GpsCameraFileManager.getInstance().getPath(position)));
            }

            // Any failure here is swallowed and leaves no image view on screen.
            originalBitmap = decodeUri(sourceUri);
            setBitmap(originalBitmap);
        }
        catch (Exception e) {

        }

        // Each of the four buttons selects itself and clears the other three, so at most one is
        // selected when the slider listener runs. It then sets the reset value, moves the slider
        // to that filter's stored progress and records its tag.
        btnBrightness.setOnClickListener(v -> {
            btnBrightness.setSelected(true);
            btnContrast.setSelected(false);
            btnSaturation.setSelected(false);
            btnHue.setSelected(false);
            resetValue = 50;
            seekBar.setProgress(brightnessProgress);
            selectedButtonTag = 0;
        });
        btnContrast.setOnClickListener(v -> {
            btnBrightness.setSelected(false);
            btnContrast.setSelected(true);
            btnSaturation.setSelected(false);
            btnHue.setSelected(false);
            resetValue = 25;
            seekBar.setProgress(contrastProgress);
            selectedButtonTag = 1;
        });
        btnSaturation.setOnClickListener(v -> {
            btnBrightness.setSelected(false);
            btnContrast.setSelected(false);
            btnSaturation.setSelected(true);
            btnHue.setSelected(false);
            resetValue = 50;
            seekBar.setProgress(saturationProgress);
            selectedButtonTag = 2;
        });
        btnHue.setOnClickListener(v -> {
            btnBrightness.setSelected(false);
            btnContrast.setSelected(false);
            btnSaturation.setSelected(false);
            btnHue.setSelected(true);
            resetValue = 0;
            seekBar.setProgress(hueProgress);
            selectedButtonTag = 3;
        });
        btnCrop.setOnClickListener(v -> {
            // The crop output goes to a fixed file in the external storage root, so each crop
            // replaces the previous one; the result returns to onActivityResult with
            // UCrop.REQUEST_CROP.
            Uri targetUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp00_avatar.jpg"));

            UCrop.Options options = new UCrop.Options();

            options.setActiveWidgetColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            options.setToolbarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            options.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));

            UCrop.of(sourceUri, targetUri)
                    .withOptions(options)
                    .start(EditActivity.this);
        });
    }

    /**
     * Keeps the bitmap's aspect ratio, filling the full height on a landscape screen and the full
     * width otherwise, then centres the view on the other axis. The halving cancels out in the
     * ratio. For example, a 4000x3000 bitmap on a 1080x1920 screen gives 2000 and 1500, so
     * resultWidth is 1080, resultHeight is 1500*(1080/2000)=810 and y is (1920-810)/2=555.
     */
    private void setBitmap(Bitmap bitmap) {
        if (bitmap == null) return;

        int width = bitmap.getWidth() / 2;
        int height = bitmap.getHeight() / 2;

        float resultWidth = 0, resultHeight = 0;
        float x = 0, y = 0;

        if (screenWidth > screenHeight) {
            resultHeight = screenHeight;
            resultWidth = (width * (resultHeight / height));

            x = (screenWidth - resultWidth) / 2;
            // A result wider than the screen is pinned to the left edge rather than given a
            // negative offset, and y below works the same way.
            if (x < 0) x = 0;
        }
        else {
            resultWidth = screenWidth;
            resultHeight = (height * (resultWidth / width));

            y = (screenHeight - resultHeight) / 2;
            if (y < 0) y = 0;
        }

        // Every call builds a new GPUImageView and inserts it at index 0, so it stays below the
        // root layout's other children.
        if (img != null) {
            layRoot.removeView(img);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) resultWidth, (int) resultHeight);

        img = new GPUImageView(EditActivity.this);
        layRoot.addView(img, 0, layoutParams);

        img.setX(x);
        img.setY(y);

        img.setImage(bitmap);
        // The same filter group is reused, so the current slider settings carry over to the new
        // image.
        img.setFilter(mFilter);
    }

    public void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        // Display size in pixels, which gives the bounds setBitmap fits the image into.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful crop replaces the image. sourceUri is assigned after the decode, so a
        // failed decode keeps the old source for later crops and saves.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri output = UCrop.getOutput(data);

            try {
                originalBitmap = decodeUri(output);
                setBitmap(originalBitmap);

                sourceUri = output;
            } catch (FileNotFoundException e) {
            }
        }
    }

    /**
     * Shows the progress overlay and starts rendering; SaveTask hides the overlay when it
     * finishes, whether or not the save worked.
     */
    public void saveToPictures(String folderName, String fileName, int rotation,
                               GPUImageView.OnPictureSavedListener listener) {

        layProgress.setVisibility(View.VISIBLE);
        new SaveTask(folderName, fileName, rotation, listener).execute();
    }

    @Override
    public void onBackPressed() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read back in onCreate; sourceUri is left out while it is null,
        // and onCreate then reads null for it.
        outState.putInt("brightnessProgress", brightnessProgress);
        outState.putInt("contrastProgress", contrastProgress);
        outState.putInt("saturationProgress", saturationProgress);
        outState.putInt("hueProgress", hueProgress);
        outState.putInt("selectedButtonTag", selectedButtonTag);

        if (sourceUri != null)
            outState.putParcelable("sourceUri", sourceUri);

        super.onSaveInstanceState(outState);
    }

    /**
     * Renders the filtered image off the main thread and rotates it when asked. It writes the
     * result as a JPEG under Pictures and passes the bitmap to the listener on the thread that
     * created the task.
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {
        private final String mFolderName;
        private final String mFileName;
        private final GPUImageView.OnPictureSavedListener mListener;
        private final Handler mHandler;
        private final int mWidth;
        private final int mHeight;
        private final int mRotation;

        public SaveTask(String folderName, String fileName, int rotation,
                        GPUImageView.OnPictureSavedListener listener) {
            // Width and height are passed as zero.
            this(folderName, fileName, 0, 0, rotation, listener);
        }

        public SaveTask(String folderName, String fileName, int width,
                        int height, int rotation, GPUImageView.OnPictureSavedListener listener) {
            mFolderName = folderName;
            mFileName = fileName;
            mWidth = width;
            mHeight = height;
            mRotation = rotation;
            mListener = listener;
            // Bound to the constructing thread, here the main thread from the save click, so the
            // listener runs there.
            mHandler = new Handler();
        }

        /**
         * Missing folders are created; if the file cannot be opened the exception is swallowed and
         * the listener is not called.
         */
        private void saveImage(String folderName, String fileName, Bitmap image) {
            File storageDir;
            storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);

            File file = new File(storageDir, folderName + "/" + fileName);

            try {
                file.getParentFile().mkdirs();

                image.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onPictureSaved(image);
                        }
                    });
                }
            } catch (final FileNotFoundException e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reads the current view field, so whatever image is shown when the task runs is
                // the one rendered; any exception skips both the save and the listener.
                Bitmap bitmap = img.getGPUImage().getBitmapWithFilterApplied();
                // The rotation is in degrees, and createBitmap with a rotating matrix returns a
                // bitmap sized to the rotated bounds; the save button passes 0, so this is skipped
                // there.
                if (mRotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(mRotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                            .getHeight(), matrix, true);
                }

                saveImage(mFolderName, mFileName, bitmap);
            } catch (Exception e) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread after doInBackground returns, including after a failure.
            layProgress.setVisibility(View.GONE);
        }
    }
}
