/*
 * Full-screen pager over the same file list kept by GpsCameraFileManager, opened at the "pos"
 * extra. Photos are shown as zoomable PhotoViews. Videos are shown as a thumbnail with a play
 * button that hands the file to an external viewer through a FileProvider URI. Deletion happens in
 * two stages: the confirm dialog records deletePos, sets needReload and pages to a neighbour, and
 * once scrolling goes idle the page listener deletes the file and rebuilds the pages. Tapping a
 * page toggles the top and bottom bars. Going back returns the current position as "newPosition"
 * so the gallery can scroll and animate to it.
 */
package com.dordevex.smarttools.nova.gpscamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gpscamera.utils.GpsCameraFileManager;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Locale;

public class PhotoViewActivity extends AppCompatActivity {

    private TextView txtTitle;
    private View layBar;
    private View bottomBar;
    private ViewPager pager;
    private SamplePagerAdapter adapter;

    /**
     * needReload and deletePos carry a pending deletion from the dialog to
     * onPageScrollStateChanged, which performs it once paging stops.
     */
    private boolean needReload = false;
    private int deletePos = 0;

    void delete() {
        String name = GpsCameraFileManager.getInstance().getPath(pager.getCurrentItem());
        String mediaType = "video";
        // Uses the same extension rule as the grid; a null path is labelled as a video.
        if (name != null && (name.endsWith("jpg") || name.endsWith("png"))) {
            mediaType = "photo";
        }
        new AlertDialog.Builder(this)
                .setTitle("Delete " + mediaType)
                .setMessage("Are you sure you want to delete this " + mediaType + "?")
                .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                    int curPos = pager.getCurrentItem();
                    // When only one file remains there is no neighbour to page to, so that file is
                    // deleted at once and the viewer closes.
                    if (GpsCameraFileManager.getInstance().getFilesCount() == 1) {
                        deleteFile(curPos);
                        finish();
                    } else {
                        needReload = true;
                        deletePos = curPos;
                        // On the last item the pager moves back one page, and otherwise it moves
                        // forward one; with 5 files, index 4 goes to 3 and index 2 goes to 3.
                        if (curPos == GpsCameraFileManager.getInstance().getFilesCount() - 1) {
                            pager.setCurrentItem(curPos - 1);
                        } else {
                            pager.setCurrentItem(curPos + 1);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    private void deleteFile(int position) {
        String fName = GpsCameraFileManager.getInstance().getPath(position);
        File f = new File(fName);
        // Removes the MediaStore image row whose DATA column equals the absolute path, then
        // deletes the file itself; failures of the MediaStore delete are ignored.
        deleteFromGallery(f);
        f.delete();

        // Removing the entry from the manager shifts every later position down by one, which is
        // why the pager is refreshed next.
        GpsCameraFileManager.getInstance().deleteFile(position);
        adapter.notifyDataSetChanged();
        // Setting the adapter again forces every page to be recreated from the shortened list.
        pager.setAdapter(adapter);
    }

    private void deleteFromGallery(File file) {
        try {
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (Exception ignore) {
        }
    }

    private void hideBars() {
        layBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        // The background is black while the bars are hidden and white while they are shown.
        pager.setBackgroundColor(0xff000000);
    }

    void share() {
        hideBars();
        String path = GpsCameraFileManager.getInstance().getPath(pager.getCurrentItem());
        if (path == null) {
            return;
        }
        // A content URI from FileProvider lets the chosen app read the file; the authority must
        // match a provider declared for this app.
        Uri uri = FileProvider.getUriForFile(this, "com.dordevex.smarttools.nova.provider", new File(path));
        if (path.endsWith("jpg") || path.endsWith("png")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share Video"));
        }
    }

    private void showBars() {
        layBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        pager.setBackgroundColor(0xffffffff);
    }

    private void updateTitleText(int pos) {
        // Shows a 1-based index, so index 0 out of 12 files reads "1/12".
        txtTitle.setText(String.format(Locale.US, "%d/%d", pos + 1, GpsCameraFileManager.getInstance().getFilesCount()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result returned with RESULT_OK, such as from EditActivity, sets fileDeleted so the
        // gallery reloads on resume. It then refreshes the pages and jumps to the first item.
        if (resultCode == Activity.RESULT_OK) {
            GpsCameraFileManager.getInstance().fileDeleted = true;
            adapter.notifyDataSetChanged();
            pager.setCurrentItem(0);
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // GalleryActivity.onActivityReenter reads this extra to scroll the grid and target the
        // return transition.
        data.putExtra("newPosition", pager.getCurrentItem());
        setResult(Activity.RESULT_OK, data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gc_activity_photo_view);
        txtTitle = findViewById(R.id.txtTitle);
        layBar = findViewById(R.id.layBar);
        bottomBar = findViewById(R.id.bottomBar);
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btnShare).setOnClickListener(v -> share());
        findViewById(R.id.btnDelete).setOnClickListener(v -> delete());
        findViewById(R.id.btnEdit).setOnClickListener(v -> {
            Intent edit = new Intent(this, EditActivity.class);
            edit.putExtra("pos", pager.getCurrentItem());
            startActivityForResult(edit, 100);
        });

        txtTitle.setOnLongClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(NVApplication.decodeHex("436f7079726967687473"));
            builder.setMessage(NVApplication.decodeHex("546869732070726f64756374206372656174656420616e6420636f707972696768746564206279202250484f454e4958204170707322"));
            builder.setPositiveButton("OK", null);
            builder.show();
            return true;
        });

        pager = findViewById(R.id.viewPager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {
                updateTitleText(position);
            }

            public void onPageScrollStateChanged(int state) {
                // The file is deleted only after the move to the neighbour has settled, so the
                // page is not removed during the animation.
                if (state == ViewPager.SCROLL_STATE_IDLE && needReload) {
                    needReload = false;
                    deleteFile(deletePos);
                    // With 5 files on index 2, removing index 2 moves the old index 3 down to 2,
                    // so jumping without animation to deletePos keeps that neighbour on screen.
                    pager.setCurrentItem(deletePos, false);
                    updateTitleText(pager.getCurrentItem());
                }
            }
        });
        adapter = new SamplePagerAdapter();
        pager.setAdapter(adapter);
        int position = 0;
        // With no extras the viewer opens at the first item.
        if (getIntent() != null && getIntent().getExtras() != null) {
            position = getIntent().getIntExtra("pos", 0);
        }
        // The title is set directly because selecting the page the pager already shows, such as 0,
        // does not fire onPageSelected.
        updateTitleText(position);
        pager.setCurrentItem(position);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bars are shown again on every resume, for example after share hid them.
        showBars();
    }

    class SamplePagerAdapter extends PagerAdapter {
        public int getCount() {
            return GpsCameraFileManager.getInstance().getFilesCount();
        }

        public View instantiateItem(ViewGroup container, int position) {
            String uri = GpsCameraFileManager.getInstance().getUriForPosition(position);
            // Photos get a zoomable PhotoView whose tap toggles the bars.
            if (uri.endsWith("jpg") || uri.endsWith("png")) {
                PhotoView photoView = new PhotoView(container.getContext());
                ImageLoader.getInstance().displayImage(uri, photoView);
                photoView.setOnPhotoTapListener((view, x, y) -> toggleViewVisible());
                container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
                return photoView;
            }
            FrameLayout layout = new FrameLayout(container.getContext());
            ImageView photoView = new ImageView(container.getContext());
            ImageView imgPlay = new ImageView(container.getContext());
            imgPlay.setImageResource(R.drawable.gc_ic_play);

            layout.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(uri, photoView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            imgPlay.setLayoutParams(params);

            layout.addView(imgPlay);
            // The file path is stored on the play button so its click handler can read it later.
            imgPlay.setTag(GpsCameraFileManager.getInstance().getPath(position));
            imgPlay.setOnClickListener(v -> {
                try {
                    File file = new File((String) v.getTag());
                    Uri fUri = FileProvider.getUriForFile(PhotoViewActivity.this, "com.dordevex.smarttools.nova.provider", file);
                    Intent vIntent = new Intent(Intent.ACTION_VIEW, fUri);
                    vIntent.setDataAndType(fUri, "video/*");
                    // The read grant lets the external viewer open the content URI; any exception
                    // from building the URI or starting the activity is swallowed.
                    vIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(vIntent);
                } catch (Exception ignore) {
                }
            });
            layout.setOnClickListener(view -> toggleViewVisible());
            container.addView(layout, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return layout;
        }

        void toggleViewVisible() {
            if (layBar.getVisibility() == View.VISIBLE) {
                hideBars();
            } else {
                showBars();
            }
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so pages
            // after a deleted item show the files now at their positions.
            return POSITION_NONE;
        }
    }
}
