/*
 * Full-screen pager over the media files held by the shared FileManager singleton, with a
 * position/count title and share and delete buttons. Images are shown in a zoomable PhotoView. Any
 * other file shows a thumbnail with a play button that opens an external video viewer through a
 * FileProvider content URI. Tapping a page toggles the top and bottom bars. Deleting scrolls to a
 * neighbouring page first and removes the file only once scrolling settles. Going back returns the
 * current index as the "newPosition" result extra.
 */
package com.dordevex.smarttools.nova.speedometer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.speedometer.utils.FileManager;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Locale;

public class PhotoViewActivity extends AppCompatActivity {

    private ViewPager pager;
    private SamplePagerAdapter adapter;
    private View bottomBar, layBar;
    private TextView txtTitle;
    /**
     * Set when a delete is confirmed while other files remain; the page-scroll listener checks it
     * on the next idle state and does the deferred deletion.
     */
    private boolean needReload = false;

    /**
     * Asks for confirmation before deleting the file on the current page. It does nothing when
     * FileManager has no path for that index.
     */
    private void delete() {
        final String path = com.dordevex.smarttools.nova.speedometer.utils.FileManager.getInstance().getPath(pager.getCurrentItem());
        if (path == null) return;
        // The same rule is used everywhere in this class: a path ending in jpg or png is a photo,
        // and anything else is treated as a video.
        final String type = path.endsWith("jpg") || path.endsWith("png") ? "photo" : "video";
        new AlertDialog.Builder(this)
                .setTitle("Delete " + type)
                .setMessage("Are you sure you want to delete this " + type + "?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final int pos = pager.getCurrentItem();
                        // With only one file left there is no neighbour to scroll to, so the file
                        // is deleted right away and the activity closes.
                        if(com.dordevex.smarttools.nova.speedometer.utils.FileManager.getInstance().getFilesCount() == 1) {
                            deleteFile(pos);
                            finish();
                        }
                        else {
                            // The deletion is deferred so the pager can animate away from the
                            // doomed page first; the scroll listener deletes deletePos once
                            // scrolling is idle.
                            needReload = true;
                            deletePos = pos;

                            // Scroll towards the remaining neighbour: with 5 files, deleting index
                            // 4 moves to 3, while deleting index 2 moves to 3.
                            if(pos == com.dordevex.smarttools.nova.speedometer.utils.FileManager.getInstance().getFilesCount() -1)
                                pager.setCurrentItem(pos - 1);
                            else
                                pager.setCurrentItem(pos + 1);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Index of the file waiting for deferred deletion; it is only meaningful while needReload is
     * true.
     */
    private int deletePos = 0;

    /**
     * The path is read before FileManager drops its entry, because afterwards the same index
     * refers to the next file.
     */
    private void deleteFile(int pos) {
        final String path = com.dordevex.smarttools.nova.speedometer.utils.FileManager.getInstance().getPath(pos);
        new File(path).delete();
        FileManager.getInstance().deleteFile(pos);
    }

    private void hideBars() {
        layBar.setVisibility(View.GONE);

        bottomBar.setVisibility(View.GONE);

        pager.setBackgroundColor(Color.BLACK);
    }

    /**
     * Hides the bars before the share chooser opens; onResume shows them again when the user
     * returns.
     */
    private void share() {
        hideBars();
        try {
            final String path = com.dordevex.smarttools.nova.speedometer.utils.FileManager.getInstance().getPath(pager.getCurrentItem());
            // The file must lie under a path configured for this provider authority, or
            // getUriForFile throws and the catch below runs.
            final Uri outputUri = FileProvider.getUriForFile(PhotoViewActivity.this, "com.dordevex.smarttools.nova.provider", new File(path));
            if(path.endsWith("jpg") || path.endsWith("png")) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, outputUri);
                startActivity(Intent.createChooser(sendIntent, "Share Image"));
            } else {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("video/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, outputUri);
                startActivity(Intent.createChooser(sendIntent, "Share Video"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showBars();
            Toast.makeText(PhotoViewActivity.this, "Sorry something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    private void showBars() {
        layBar.setVisibility(View.VISIBLE);

        bottomBar.setVisibility(View.VISIBLE);

        pager.setBackgroundColor(Color.WHITE);
    }

    /**
     * The visibility of layBar alone decides the state; bottomBar and the background colour just
     * follow it.
     */
    private void toggleViewVisible() {
        if(layBar.getVisibility() == View.VISIBLE) hideBars();
        else showBars();
    }

    /**
     * Index 0 of 5 files shows "1/5"; Locale.US keeps the digits ASCII whatever the device locale.
     */
    private void updateTitleText(int position) {
        txtTitle.setText(String.format(Locale.US, "%d/%d", position + 1, FileManager.getInstance().getFilesCount()));
    }

    @Override
    public void onBackPressed() {
        // The caller receives the index being viewed so it can sync its own position, including
        // after deletions.
        Intent intent = new Intent();
        intent.putExtra("newPosition", pager.getCurrentItem());
        setResult(Activity.RESULT_OK, intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.sm_activity_photo_view);

        txtTitle = findViewById(R.id.txtTitle);
        layBar = findViewById(R.id.layBar);
        bottomBar = findViewById(R.id.bottomBar);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTitleText(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Example: 5 files, index 2 deleted, pager moved to 3. At idle, file 2 is removed,
                // so the old index 3 becomes 2. Jumping to 2 without animation keeps the same
                // image on screen.
                if(i == ViewPager.SCROLL_STATE_IDLE) {
                    if (needReload) {
                        needReload = false;
                        deleteFile(deletePos);
                        adapter.notifyDataSetChanged();
                        // When the last index was deleted, deletePos now equals the new count;
                        // ViewPager clamps it to the final page, which is the one already shown.
                        pager.setCurrentItem(deletePos, false);
                        updateTitleText(pager.getCurrentItem());
                    }
                }
            }
        });
        pager.setAdapter(adapter = new SamplePagerAdapter());
        int pos = 0;
        if(getIntent() != null && getIntent().getExtras() != null) {
            pos = getIntent().getIntExtra("pos", 0);
        }
        // Set directly because the pager does not report its starting page 0 as newly selected, so
        // onPageSelected would not fill the title in that case.
        updateTitleText(pos);
        pager.setCurrentItem(pos);
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first start and after returning from the share chooser or video player, undoing
        // the hideBars call in share.
        showBars();
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return com.dordevex.smarttools.nova.speedometer.utils.FileManager.getInstance().getFilesCount();
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page. This
         * is needed because a deletion shifts the index of each later file.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // The URI is used for image loading and the photo/video test, while getPath gives the
            // file system path used for playback.
            final String uri = com.dordevex.smarttools.nova.speedometer.utils.FileManager.getInstance().getUriForPosition(position);
            if(uri.endsWith("jpg") || uri.endsWith("png")) {
                PhotoView photoView = new PhotoView(container.getContext());
                ImageLoader.getInstance().displayImage(uri, photoView);
                photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(ImageView imageView, float v, float v1) {
                        toggleViewVisible();
                    }
                });
                // Now just add PhotoView to ViewPager and return it
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }
            // A video page is a FrameLayout with a full-size thumbnail loaded by ImageLoader and a
            // play icon centred over it.
            FrameLayout frameLayout = new FrameLayout(container.getContext());
            ImageView imageView = new ImageView(container.getContext());
            ImageView btnPlay = new ImageView(container.getContext());
            btnPlay.setImageResource(R.drawable.sm_ic_play);
            frameLayout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(uri, imageView);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            btnPlay.setLayoutParams(lp);
            frameLayout.addView(btnPlay);
            // The path is stored on the button and read back in the click handler, rather than
            // captured from the position.
            btnPlay.setTag(com.dordevex.smarttools.nova.speedometer.utils.FileManager.getInstance().getPath(position));
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        File file = new File((String) view.getTag());
                        final Uri outputUri = FileProvider.getUriForFile(PhotoViewActivity.this, "com.dordevex.smarttools.nova.provider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW, outputUri);
                        intent.setDataAndType(outputUri, "video/*");
                        // Grants the chosen player read access to the content URI; without it the
                        // player could not open the file. Failures such as no matching app are
                        // only logged.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleViewVisible();
                }
            });
            container.addView(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return frameLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page key returned by instantiateItem is the page view itself.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
