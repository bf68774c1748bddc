package com.dordevex.smarttools.nova.gpscamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gpscamera.utils.GpsCameraFileManager;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Native graphics mode gives decoded bitmaps real pixels to compare. The fixed screen size keeps
 * layouts and child counts stable.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GpsCameraGalleryTest {
    private final GpsCameraMainActivityTest phone = new GpsCameraMainActivityTest();
    private GpsCameraMainActivity camera;
    private File folder;

    @Before
    public void setUp() {
        // FileProvider keeps its roots in a static cache, which would point at an earlier test's storage
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        phone.setUp();
        // This is the same folder the camera saves to. It is read directly to check which files
        // exist.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.folder_name));
    }

    /** Takes photos of the given greys with the camera, then opens the gallery from its thumbnail. */
    private GalleryActivity takePhotosAndOpenGallery(int... greys) {
        camera = phone.start();
        for (int grey : greys) {
            // Each shot is fed a frame of its own grey so the saved photos can be told apart. The
            // one-second idle lets each save finish before the next click.
            shadowOf(GpsCameraMainActivityTest.camera(camera)).invokePreviewCallback(GpsCameraMainActivityTest.frame(grey));
            camera.findViewById(R.id.btnCapture).performClick();
            GpsCameraMainActivityTest.idle(Duration.ofSeconds(1));
        }
        camera.findViewById(R.id.imgGallery).performClick();
        // The gallery is built from the very intent the camera started, so any extras in it reach
        // the new activity.
        GalleryActivity gallery = open(camera, GalleryActivity.class).get();
        return gallery;
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The activity is built from the started intent itself, not a fresh one, so its extras are
        // kept. The idle after it runs the work that was posted during start-up.
        ActivityController<T> opened = Robolectric.buildActivity(type, next).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    private PhotoViewActivity openPhoto(GalleryActivity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.recView);
        // getChildAt counts only rows that are laid out, so position must be one that is visible
        // on the 360x640 screen.
        grid.getChildAt(position).findViewById(R.id.img).performClick();
        return open(gallery, PhotoViewActivity.class).get();
    }

    private static Bitmap decode(File file) throws IOException {
        byte[] jpeg = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls for up to 500 rounds of 10 ms, about 5 seconds. The real sleep lets background
        // threads progress, and the looper idle runs the callbacks they post. The final assert
        // fails the test if the condition never became true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            GpsCameraMainActivityTest.idle(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void galleryShowsThePhotosTakenAndTheVideosInTheFolder() throws IOException {
        folder.mkdirs();
        // An empty file named .mp4 is enough to be listed as a video. With the two photos, the
        // grid holds three items.
        assertTrue(new File(folder, "clip.mp4").createNewFile());
        GalleryActivity gallery = takePhotosAndOpenGallery(100, 200);
        RecyclerView grid = gallery.findViewById(R.id.recView);
        assertEquals(3, grid.getAdapter().getItemCount());
        int videos = 0;
        // Only laid-out rows are counted. All three items fit on screen, so exactly one video icon
        // is expected.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.iconVideo).getVisibility() == View.VISIBLE) videos++;
        }
        assertEquals(1, videos);
    }

    @Test
    public void viewerSwipesBetweenPhotosAndATapHidesTheBars() {
        PhotoViewActivity viewer = openPhoto(takePhotosAndOpenGallery(100, 200), 0);
        View root = viewer.findViewById(android.R.id.content);
        assertEquals("1/2", GpsCameraMainActivityTest.text(root, R.id.txtTitle));
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // Passing false skips the scroll animation, so the title updates at once.
        pager.setCurrentItem(1, false);
        assertEquals("2/2", GpsCameraMainActivityTest.text(root, R.id.txtTitle));
        // Child 0 is the first page the pager built. Down and up at the same point, 50 ms apart,
        // read as a tap and not a drag.
        View photo = pager.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, viewer.findViewById(R.id.layBar).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.bottomBar).getVisibility());
    }

    @Test
    public void sharingAPhotoOffersItsFileToOtherApps() {
        PhotoViewActivity viewer = openPhoto(takePhotosAndOpenGallery(100), 0);
        viewer.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared Uri is a content Uri under the app's provider authority, not a file path. The
        // cache cleared in setUp keeps its root on this test's storage.
        assertEquals("com.dordevex.smarttools.nova.provider",
                ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void deletingTheOnlyPhotoRemovesItsFileAndClosesTheViewer() {
        PhotoViewActivity viewer = openPhoto(takePhotosAndOpenGallery(100), 0);
        viewer.findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, folder.listFiles().length);
        // The deletion is also sent to the MediaStore images table, not only the file system.
        assertTrue(shadowOf(viewer.getContentResolver()).getDeletedUris()
                .contains(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertEquals(0, GpsCameraFileManager.getInstance().getFilesCount());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aVideoPlaysInAnotherApp() throws IOException {
        folder.mkdirs();
        assertTrue(new File(folder, "clip.mp4").createNewFile());
        // No photos are taken, so the clip is the only item and sits at position 0.
        GalleryActivity gallery = takePhotosAndOpenGallery();
        PhotoViewActivity viewer = openPhoto(gallery, 0);
        ViewGroup page = (ViewGroup) ((ViewPager) viewer.findViewById(R.id.viewPager)).getChildAt(0);
        page.getChildAt(1).performClick();
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
    }

    @Test
    public void editingSavesANewPhotoWithTheAdjustmentsAndTheResetValuesAreNeutral() throws Exception {
        PhotoViewActivity viewer = openPhoto(takePhotosAndOpenGallery(100), 0);
        File original = folder.listFiles()[0];
        viewer.findViewById(R.id.btnEdit).performClick();
        EditActivity edit = open(viewer, EditActivity.class).get();
        SeekBar seekBar = edit.findViewById(R.id.seekBar);
        assertEquals(50, seekBar.getProgress());
        edit.findViewById(R.id.btnContrast).performClick();
        assertEquals(25, seekBar.getProgress());
        seekBar.setProgress(90);
        edit.findViewById(R.id.btnRefresh).performClick();
        edit.findViewById(R.id.btnBrightness).performClick();
        seekBar.setProgress(75);
        // Moves the wall clock two seconds forward before saving, so the edited copy is not
        // written over the original. The test expects two files in the folder.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 2000);
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(edit::isFinishing);
        File[] files = folder.listFiles();
        assertEquals(2, files.length);
        // listFiles gives no fixed order, so the saved copy is whichever file is not the original.
        File saved = files[0].equals(original) ? files[1] : files[0];
        Bitmap before = decode(original), after = decode(saved);
        // The top centre shows the bare frame colour, away from the drawn overlays.
        int x = before.getWidth() / 2, y = 10;
        // A grey-100 photo has red of about 100, and brightness 75 is expected to add 128, giving
        // about 228 within 4. If the contrast change had survived the refresh, this value would
        // move off.
        assertEquals(Color.red(before.getPixel(x, y)) + 128, Color.red(after.getPixel(x, y)), 4);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void cropReplacesTheEditImageWithTheMarkedPart() {
        PhotoViewActivity viewer = openPhoto(takePhotosAndOpenGallery(100), 0);
        viewer.findViewById(R.id.btnEdit).performClick();
        EditActivity edit = open(viewer, EditActivity.class).get();
        edit.findViewById(R.id.btnCrop).performClick();
        ActivityController<UCropActivity> crop = open(edit, UCropActivity.class);
        ViewGroup content = crop.get().findViewById(android.R.id.content);
        ImageView image = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // These corners are in image pixels. The image matrix maps them to touch coordinates, so
        // dragging from (0,0) to (100,50) marks a 100 by 50 area, the size the edit screen is
        // expected to show afterwards.
        float[] corners = {0, 0, 100, 50};
        image.getImageMatrix().mapPoints(corners);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, corners[0], corners[1], 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, corners[2], corners[3], 0));
        GpsCameraMainActivityTest.click(crop.get().findViewById(android.R.id.content), "Done");
        assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).getResultCode());
        // Robolectric does not pass a result from one activity back to another, so the crop's
        // result intent is handed to the edit screen here, together with the request it answers.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(crop.get()).getResultIntent());
        ViewGroup gpuImage = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.layRoot)).getChildAt(0);
        ImageView shown = (ImageView) gpuImage.getChildAt(0);
        Bitmap cropped = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(100, cropped.getWidth());
        assertEquals(50, cropped.getHeight());
    }
}
