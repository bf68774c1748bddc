package com.dordevex.smarttools.nova.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevex.smarttools.nova.LauncherActivity;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.speedometer.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private Application app;
    private CameraActivity camera;
    private ActivityController<? extends Activity> controller;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera device = Camera.open(0);
        Camera.Parameters zoom = device.getParameters();
        zoom.set("zoom-supported", "true");
        zoom.set("max-zoom", "2");
        zoom.set("zoom-ratios", "100,150,200");
        device.setParameters(zoom);
        device.release();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        launcher.getWindow().getDecorView().findViewsWithText(found, "Speedometer", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Activity main = open(launcher);
        idle();
        main.findViewById(R.id.fragContainer).findViewById(R.id.btnCamera).performClick();
        camera = (CameraActivity) open(main);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().visible();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private String text(int id) {
        return ((TextView) camera.findViewById(id)).getText().toString();
    }

    private Camera openCamera() throws Exception {
        Field loader = CameraActivity.class.getDeclaredField("mCamera");
        loader.setAccessible(true);
        Object cameraLoader = loader.get(camera);
        Field instance = cameraLoader.getClass().getDeclaredField("mCameraInstance");
        instance.setAccessible(true);
        return (Camera) instance.get(cameraLoader);
    }

    private void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void previewFocusTorchAndCameraSwitch() throws Exception {
        Camera open = openCamera();
        shadowOf(open).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        ViewGroup preview = (ViewGroup) ((ViewGroup) camera.findViewById(R.id.layRoot)).getChildAt(0);
        assertTrue(((ImageView) preview.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        touch(preview, MotionEvent.ACTION_DOWN, 100, 200);
        touch(preview, MotionEvent.ACTION_UP, 100, 200);
        ImageView focus = camera.findViewById(R.id.imgFocus);
        assertEquals(View.VISIBLE, focus.getVisibility());
        shadowOf(open).invokeAutoFocusCallback(true, open);
        assertEquals(R.drawable.sm_focus_succeed, shadowOf(focus.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, focus.getVisibility());

        assertEquals(View.VISIBLE, camera.findViewById(R.id.layZoom).getVisibility());
        ((SeekBar) camera.findViewById(R.id.seekBarZoom)).setProgress(1);
        assertEquals("x 1.5", text(R.id.txtZoom));
        assertEquals(1, open.getParameters().getZoom());

        camera.findViewById(R.id.btnFlash).performClick();
        assertTrue(camera.findViewById(R.id.btnFlash).isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, open.getParameters().getFlashMode());
        camera.findViewById(R.id.btnSwitchCamera).performClick();
        assertFalse(camera.findViewById(R.id.btnFlash).isSelected());
        assertTrue(shadowOf(open).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    private void fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        location.setSpeed(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    @Test
    public void fixesStillShowAfterAPauseWithoutAStop() {
        controller.pause();
        idle();
        controller.resume();
        idle();
        fix();
        assertEquals("51°30'0'' N", text(R.id.txtLat));
    }

    @Test
    public void showsThePreviewWithTheOverlayAndSavesAStampedPhoto() throws Exception {
        fix();
        assertEquals("51°30'0'' N", text(R.id.txtLat));
        assertEquals("SPEED  22.3 MPH", text(R.id.txtSpeed));
        Date now = new Date();
        assertEquals(new SimpleDateFormat("MM.dd.yyyy", Locale.US).format(now), text(R.id.txtDate));
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(now).toUpperCase(Locale.US), text(R.id.txtDayOfWeek));

        Camera open = openCamera();
        shadowOf(open).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        camera.findViewById(R.id.btnCapture).performClick();
        shadowOf(open).invokeAutoFocusCallback(true, open);
        idle();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Smart Tools");
        File[] photos = folder.listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        assertTrue(photos[0].length() > 0);
        assertEquals("SPEED  22.3 MPH", ((TextView) camera.findViewById(R.id.txtSpeed1)).getText().toString());
        // as on the camera's first open in a new process: no list, no cached thumbnail
        FileManager.getInstance().initPhotosPaths();
        FileManager.getInstance().deleteFile(0);
        ImageLoader.getInstance().clearMemoryCache();
        CameraActivity again = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ImageView thumbnail = again.findViewById(R.id.imgGallery);
        // until the photo is read, the thumbnail shows its placeholder word
        for (int i = 0; i < 40 && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() == R.drawable.sm_word_gallery; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotEquals(R.drawable.sm_word_gallery, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());

        camera.findViewById(R.id.imgGallery).performClick();
        PhotoViewActivity viewer = (PhotoViewActivity) open(camera);
        GalleryActivity gallery = (GalleryActivity) open(camera);
        RecyclerView grid = gallery.findViewById(R.id.recView);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.txtTitle)).getText().toString());
        viewer.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        viewer.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 500 && !viewer.isFinishing(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(photos[0].exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void galleryShowsVideoLengthAndTheViewerPlaysIt() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Smart Tools");
        File video = new File(folder, "clip.mp4");
        new FileOutputStream(video).close();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse("file:///" + video.getAbsolutePath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        camera.finish();
        camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.imgGallery).performClick();
        PhotoViewActivity viewer = (PhotoViewActivity) open(camera);
        GalleryActivity gallery = (GalleryActivity) open(camera);
        RecyclerView grid = gallery.findViewById(R.id.recView);
        assertEquals("01:05", ((TextView) grid.getChildAt(0).findViewById(R.id.txtLength)).getText().toString());
        ViewGroup page = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.viewPager)).getChildAt(0);
        page.getChildAt(1).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
    }
}
