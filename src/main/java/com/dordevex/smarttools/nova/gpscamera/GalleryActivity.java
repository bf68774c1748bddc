/*
 * Shows the captured photos and videos as a grid of square cells, taking the item count and each
 * URI from the GpsCameraFileManager singleton. Tapping a cell opens PhotoViewActivity at that
 * position, with a shared-element transition on Android M and later. When the viewer comes back,
 * onActivityReenter scrolls to the returned "newPosition", and the exit SharedElementCallback then
 * maps the "photo" transition onto that cell. The first fully visible position is saved in
 * onSaveInstanceState and restored in onCreate. onResume reloads the grid when the manager's
 * fileDeleted flag is set.
 */
package com.dordevex.smarttools.nova.gpscamera;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gpscamera.utils.GpsCameraFileManager;
import com.dordevex.smarttools.nova.speedometer.utils.GridSpacingItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Bundle key under which the first fully visible grid position is saved and restored.
     */
    private static final String LAST_POS = "lastPos";
    /**
     * Pixel width of the default display; RegularViewHolder divides it by spanCount to size each
     * cell.
     */
    private int screenWidth;
    private GalleryAdapter adapter;
    private GridLayoutManager manager;
    /**
     * -1 means no saved position, which makes onResume choose a position near the end of the list.
     */
    private int lastFirstVisiblePosition = -1;
    /**
     * Position reported by the viewer whose cell should receive the return transition; it is reset
     * to -1 after one mapping so later exits don't reuse it.
     */
    private int newSharedPos = -1;
    private int spanCount = 3;

    public void initScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Falls back to the last saved grid position when the viewer sent no "newPosition" extra.
        newSharedPos = data.getIntExtra("newPosition", lastFirstVisiblePosition);
        // Brings the returned item into the grid before onMapSharedElements looks up its view with
        // findViewByPosition.
        manager.scrollToPosition(newSharedPos);
    }

    @Override
    public void onBackPressed() {
        // Sends the SHOW_AD local broadcast before the normal back handling finishes the activity.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gc_activity_gallery);
        initScreenWidth();
        findViewById(R.id.btnClose).setOnClickListener(v -> finish());
        if (savedInstanceState != null) {
            lastFirstVisiblePosition = savedInstanceState.getInt(LAST_POS, -1);
        }
        // Portrait uses 3 columns and the two sideways rotations use 5, so with a 1080 px wide
        // portrait display each cell is 1080 / 3 = 360 px.
        spanCount = 3;
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            spanCount = 5;
        }
        RecyclerView recView = findViewById(R.id.recView);
        recView.setHasFixedSize(true);
        manager = new GridLayoutManager(this, spanCount);
        recView.setLayoutManager(manager);
        adapter = new GalleryAdapter();
        recView.setAdapter(adapter);
        // Adds a spacing of 10 between cells, using the same column count as the layout manager.
        recView.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, false));
        // Restores the saved position; without saved state the value is still -1 here, and
        // onResume picks the position instead.
        manager.scrollToPosition(lastFirstVisiblePosition);
        setExitSharedElementCallback(new SharedElementCallback() {
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                if (newSharedPos > -1) {
                    // Makes the "photo" transition end on the cell the user last showed in the
                    // viewer, not on the cell that was tapped.
                    sharedElements.put("photo", manager.findViewByPosition(newSharedPos));
                    newSharedPos = -1;
                }
            }
        });
    }

    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public int getItemCount() {
            return GpsCameraFileManager.getInstance().getFilesCount();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder regularViewHolder = (RegularViewHolder) holder;
            String uri = GpsCameraFileManager.getInstance().getUriForPosition(position);
            ImageLoader.getInstance().displayImage(uri, regularViewHolder.img);

            // The media type is decided only by the URI's ending: jpg and png are photos, and
            // anything else is treated as a video with a play icon and a duration label.
            if (uri.endsWith("jpg") || uri.endsWith("png")) {
                regularViewHolder.iconVideo.setVisibility(View.GONE);
                regularViewHolder.txtLength.setVisibility(View.GONE);
            } else {
                regularViewHolder.iconVideo.setVisibility(View.VISIBLE);
                regularViewHolder.txtLength.setVisibility(View.VISIBLE);
                try {
                    Uri videoURI = Uri.parse(uri);
                    // One retriever belongs to the activity and is reused for every video cell
                    // that is bound.
                    retriever.setDataSource(NVApplication.getContext(), videoURI);
                    String time = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Placeholder that stays if reading or parsing the duration throws, since the
                    // exception is swallowed below.
                    regularViewHolder.txtLength.setText("00:00");
                    // The duration metadata is in milliseconds and is truncated to whole seconds;
                    // for example, 3725000 ms gives 3725 s, then hours 1, minutes (3725 - 3600) /
                    // 60 = 2 and seconds 3725 - 3720 = 5.
                    long duration = Long.parseLong(time) / 1000;
                    long hourInt = duration / 3600;
                    long minutes = (duration - hourInt * 3600) / 60;
                    long seconds = duration - (60 * minutes + hourInt * 3600);
                    String minutesStr = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                    String secondsStr = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                    if (hourInt == 0) {
                        regularViewHolder.txtLength.setText(String.format("%s:%s", minutesStr, secondsStr));
                    } else {
                        // A literal 0 is put in front of the hour, so the example above shows
                        // "01:02:05".
                        regularViewHolder.txtLength.setText(String.format(Locale.US, "0%d:%s:%s", hourInt, minutesStr, secondsStr));
                    }
                } catch (Exception ignore) {
                }
            }
            // The position is stored on the view so the click listener reads the position this
            // holder was last bound to.
            regularViewHolder.img.setTag(position);
            regularViewHolder.img.setOnClickListener(v -> {
                Intent intent = new Intent(GalleryActivity.this, PhotoViewActivity.class);
                intent.putExtra("pos", (int) v.getTag());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The transition name "photo" is the same key that onMapSharedElements
                    // replaces on return.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(GalleryActivity.this, v, "photo");
                    startActivityForResult(intent, 100, options.toBundle());
                } else {
                    startActivity(intent);
                }
            });
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gc_item_gallery, parent, false);
            return new RegularViewHolder(view);
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder{
            ImageView img, iconVideo;
            TextView txtLength;

            RegularViewHolder(View v) {
                super(v);
                img = v.findViewById(R.id.img);
                iconVideo = v.findViewById(R.id.iconVideo);
                txtLength = v.findViewById(R.id.txtLength);
                // Cells are square at screenWidth / spanCount, so initScreenWidth must run before
                // any holder is created, as onCreate does.
                img.getLayoutParams().width = screenWidth / spanCount;
                img.getLayoutParams().height = img.getLayoutParams().width;
            }
        }
    }

    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the refresh so that one deletion causes only one reload.
        if (GpsCameraFileManager.getInstance().fileDeleted) {
            GpsCameraFileManager.getInstance().fileDeleted = false;
            adapter.notifyDataSetChanged();
        }

        if (lastFirstVisiblePosition == -1) {
            // Starts the grid near the newest files; with 10 files this scrolls to position 7.
            lastFirstVisiblePosition = GpsCameraFileManager.getInstance().getFilesCount() - 3;
            manager.scrollToPosition(lastFirstVisiblePosition);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is read when state is saved rather than tracked during scrolling.
        lastFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
        outState.putInt(LAST_POS, lastFirstVisiblePosition);
    }

}
