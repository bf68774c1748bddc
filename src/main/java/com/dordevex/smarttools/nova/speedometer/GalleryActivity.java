/*
 * Shows saved images and videos as a fullscreen grid whose items come from the FileManager
 * singleton by position. onCreate picks three columns, or five when the display rotation is 1 or
 * 3, builds the grid and its adapter, and restores the scroll position from saved state. onResume
 * refreshes the grid after FileManager flags a deletion and, on first showing, scrolls near the
 * end of the list. Tapping a cell opens PhotoViewActivity with a shared "photo" transition, and
 * onActivityReenter together with the exit shared element callback maps the return transition to
 * the position that screen reports. Back broadcasts a local SHOW_AD intent before closing.
 */
package com.dordevex.smarttools.nova.speedometer;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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
import com.dordevex.smarttools.nova.speedometer.utils.FileManager;
import com.dordevex.smarttools.nova.speedometer.utils.GridSpacingItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity {


    /**
     * Key under which the first fully visible position is saved and restored across recreation.
     */
    private static String LASTPOS = "lastPos";

    /**
     * One retriever, created in the constructor, is reused by every bind of a video cell to read
     * its duration.
     */
    private MediaMetadataRetriever retriever;

    private int screenWidth;
    private GalleryAdapter adapter;
    /**
     * A value of -1 means no position is known yet, and onResume then scrolls near the end of the
     * list.
     */
    private int lastFirstVisiblePosition = -1;
    /**
     * Position reported by the viewer screen, used once by the exit shared element callback; -1
     * means none is pending.
     */
    private int newSharedPos = -1;
    private int spanCount = 3;

    private GridLayoutManager manager;

    public GalleryActivity() {
        retriever = new MediaMetadataRetriever();
    }

    /**
     * Must run before any view holder is created, because holders size their image from
     * screenWidth.
     */
    public void initScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
    }

    @Override
    public void onActivityReenter(int resultCode,
                                  Intent data) {
        super.onActivityReenter(resultCode, data);
        // Falls back to the last saved first-visible position if the viewer sent no "newPosition".
        // Scrolling here lays out the target cell before its view is looked up for the return
        // transition.
        newSharedPos = data.getIntExtra("newPosition", lastFirstVisiblePosition);
        manager.scrollToPosition(newSharedPos);
    }

    @Override
    public void onBackPressed() {
        // The broadcast goes out before super closes the activity, and the close button triggers
        // it too.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sm_activity_gallery);

        initScreenWidth();

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The restored position stops onResume from jumping to the end after recreation.
        if (savedInstanceState != null)
            lastFirstVisiblePosition = savedInstanceState.getInt(LASTPOS, -1);
        spanCount = 3;
        // Rotation values 1 and 3 are the 90 and 270 degree constants, which get five columns.
        // Every other rotation keeps three.
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (rotation == 1 || rotation == 3) spanCount = 5;

        RecyclerView recyclerView = findViewById(R.id.recView);
        recyclerView.setHasFixedSize(true);
        manager = new GridLayoutManager(this, spanCount);

        recyclerView.setLayoutManager(manager);
        adapter = new GalleryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, false));
        manager.scrollToPosition(lastFirstVisiblePosition);
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // The mapping is replaced only when the viewer reported a position. Resetting to
                // -1 makes each report apply to one transition only.
                if (newSharedPos > -1) {
                    sharedElements.put("photo", manager.findViewByPosition(newSharedPos));
                    newSharedPos = -1;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag before notifying gives one full refresh per flagged deletion.
        if (FileManager.getInstance().fileDeleted) {
            FileManager.getInstance().fileDeleted = false;
            adapter.notifyDataSetChanged();
        }
        if (lastFirstVisiblePosition == -1) {
            // With 20 files this scrolls to position 17, which brings the end of the list into
            // view.
            lastFirstVisiblePosition = FileManager.getInstance().getFilesCount() - 3;
            manager.scrollToPosition(lastFirstVisiblePosition);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the current first fully visible position so that it survives recreation.
        lastFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
        outState.putInt(LASTPOS, lastFirstVisiblePosition);
    }

    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // The count is read live from FileManager, so changes show after notifyDataSetChanged.
            return FileManager.getInstance().getFilesCount();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder vh = (RegularViewHolder) holder;
            String uri = FileManager.getInstance().getUriForPosition(position);
            ImageLoader.getInstance().displayImage(uri, vh.img);

            // Uris ending in jpg or png count as images. Anything else counts as a video and shows
            // the play icon and its duration.
            if (uri.endsWith("jpg") || uri.endsWith("png")) {
                vh.iconVideo.setVisibility(View.GONE);
                vh.txtLength.setVisibility(View.GONE);
            } else {
                vh.iconVideo.setVisibility(View.VISIBLE);
                vh.txtLength.setVisibility(View.VISIBLE);
                try {
                    Uri uriVideo = Uri.parse(uri);
                    retriever.setDataSource(NVApplication.getContext(), uriVideo);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // "00:00" is set first, so a failed read or parse leaves that text.
                    vh.txtLength.setText("00:00");
                    long timeInMilliseconds = Long.parseLong(time);
                    // Splits milliseconds into hours, minutes and seconds. For example, 3725000 ms
                    // gives 3725 s, 62 min and 1 h; minutes then become 2 and seconds
                    // 3725-3600-120 = 5, so the label reads "01:02:05".
                    long seconds = timeInMilliseconds / 1000;
                    long minutes = seconds / 60;
                    long hours = minutes / 60;
                    minutes = minutes - hours * 60;
                    seconds = seconds - hours * 3600 - minutes * 60;
                    // Single-digit values are padded with one leading zero.
                    String minutesString = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                    String secondsString = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                    if (hours == 0) {
                        vh.txtLength.setText(String.format("%s:%s", minutesString, secondsString));
                    } else {
                        // The hour count gets a literal leading 0, as in the example above.
                        vh.txtLength.setText(String.format("0%s:%s:%s", hours, minutesString, secondsString));
                    }
                } catch (Exception e) {
                    // Any failure while reading or parsing the duration only prints the trace, and
                    // the cell keeps "00:00".
                    e.printStackTrace();
                }

            }

            // The tag carries the bound position to the click listener, since holders are recycled
            // and rebound.
            vh.img.setTag(position);

            vh.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(GalleryActivity.this, PhotoViewActivity.class);
                    i.putExtra("pos", (Integer) view.getTag());
                    // The transition name "photo" matches the key the exit callback puts. Request
                    // code 100 routes the return through onActivityReenter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(GalleryActivity.this,
                                        view,   // Starting view
                                        "photo"    // Shared element transition name
                                );
                        startActivityForResult(i, 100, options.toBundle());
                    } else startActivity(i);

                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_item_gallery, parent, false);
            return new RegularViewHolder(view);
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            ImageView iconVideo;
            TextView txtLength;

            /**
             * Makes each image square with side screenWidth / spanCount. For example, 1080 px
             * across 3 columns gives 360 px.
             */
            RegularViewHolder(View view) {
                super(view);
                this.img = view.findViewById(R.id.img);
                this.iconVideo = view.findViewById(R.id.iconVideo);
                this.txtLength = view.findViewById(R.id.txtLength);
                this.img.getLayoutParams().width = (screenWidth / spanCount);
                img.getLayoutParams().height = img.getLayoutParams().width;
            }
        }
    }
}
