/*
 * Lists saved trips from the database, highest Id first, with each row showing the name, the
 * distance in km or miles and the elapsed time. onCreate loads the trips once into arrData, which
 * the adapter, the swipe callback and updateEmptyView all read and change. A left swipe deletes a
 * trip, the edit icon renames it through a dialog, and tapping a row opens LibItemDetailActivity
 * with the trip id. A SHOW_AD local broadcast is sent when the screen opens and again on back.
 */
package com.dordevex.smarttools.nova.speedometer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.speedometer.models.Trip;
import com.dordevex.smarttools.nova.speedometer.utils.SmAppManager;
import com.dordevex.smarttools.nova.speedometer.utils.UnitConverter;

import java.util.List;
import java.util.Locale;

public class LibraryActivity extends AppCompatActivity {

    /**
     * Backing list for the adapter, so list indexes equal adapter positions; any removal must be
     * matched by a notify call with the same index.
     */
    private List<Trip> arrData;
    /**
     * Both paints are reused on every swipe frame rather than created per frame.
     */
    private Paint backgroundPaint = new Paint();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Attaches an ItemTouchHelper that allows only left swipes and no drag reordering.
     */
    private void initSwipe(final RecyclerView recyclerView){
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Only swipe drawing is customised; other action states fall straight through to
                // the default drawing.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    // Used to centre the label vertically: the baseline is top + height/2 +
                    // textSize/2, so a 200 px row with 54 px text puts it 127 px below the top.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float textSize = SmAppManager.getInstance().spToPx(18);

                    // dX is negative while the row slides left, so the red rectangle grows from
                    // the right edge; at dX = -300 it covers the rightmost 300 px.
                    if(dX < 0){
                        backgroundPaint.setColor(Color.parseColor("#ff3b30"));
                        textPaint.setColor(Color.parseColor("#ffffff"));
                        textPaint.setTextSize(SmAppManager.getInstance().spToPx(18));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, backgroundPaint);
                        String msg = "Swipe to delete";
                        // The label starts a fixed pxFromDp(160) left of the right edge, whatever
                        // dX is.
                        c.drawText(msg, ((float) itemView.getRight() - SmAppManager.getInstance().pxFromDp(160)), (float) itemView.getTop() + height / 2 + textSize / 2, textPaint);
                    }
                }

                // Called after the custom background so the default translated row is drawn over
                // it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means no row is ever moved.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is read before anything is removed, so it still refers to the
                // swiped trip.
                int position = viewHolder.getAdapterPosition();

                if(direction==ItemTouchHelper.LEFT){
                    // The database record is deleted first, then the list entry at the same index,
                    // then RecyclerView is told; this keeps the list and the adapter positions
                    // aligned.
                    arrData.get(position).delete();
                    arrData.remove(position);
                    recyclerView.getAdapter().notifyItemRemoved(position);

                    // Shows the empty message once the last trip has been swiped away.
                    updateEmptyView();
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Toggles the empty message by list size; it is called after loading and after each delete.
     */
    private void updateEmptyView(){
        if(arrData.size()==0){
            findViewById(R.id.libraryEmptyTextView).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.libraryEmptyTextView).setVisibility(View.GONE);
        }
    }

    /**
     * Reads arrData directly, so it sees the removals made by the swipe callback.
     */
    public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_item_library, parent, false);
            return new RegularViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final RegularViewHolder viewHolder = (RegularViewHolder) holder;
            Trip item = arrData.get(position);

            viewHolder.txtName.setText(item.name);

            if(SmAppManager.getInstance().isMetric){
                double distance = UnitConverter.meterToKm(item.distanceInMeters);
                String realValue = String.format(Locale.US, "%.2f%s", distance, "km");
                SpannableString str = new SpannableString(realValue);
                // The span shrinks the last 2 characters, the "km" unit of a value such as
                // "12.35km".
                str.setSpan(new RelativeSizeSpan(0.875f), str.length()-2, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                viewHolder.txtDistance.setText(str);
            }else{
                double distance = UnitConverter.meterToMiles(item.distanceInMeters);
                String realValue = String.format(Locale.US, "%.2f%s", distance, "mil");
                SpannableString str = new SpannableString(realValue);
                // The miles suffix "mil" is 3 characters, so this span starts 3 from the end.
                str.setSpan(new RelativeSizeSpan(0.875f), str.length()-3, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                viewHolder.txtDistance.setText(str);
            }

            // timeElapsed must hold at least two colon-separated parts; with fewer, arrTime[1]
            // throws.
            String[] arrTime = item.timeElapsed.split(":");
            String realTime = String.format(Locale.US, "%sh %smin", arrTime[0], arrTime[1]);
            SpannableString sTime = new SpannableString(realTime);

            // The fixed indexes fit two-digit parts, as in "01h 25min", where 2..3 is "h" and 6..9
            // is "min". Other widths shrink different characters, and a string shorter than 9
            // characters makes setSpan throw.
            sTime.setSpan(new RelativeSizeSpan(0.75f), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sTime.setSpan(new RelativeSizeSpan(0.75f), 6, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            viewHolder.txtTime.setText(sTime);

            viewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time, not at bind time, so it stays right
                    // after swipes shift the rows.
                    final Trip trip = arrData.get(viewHolder.getAdapterPosition());

                    AlertDialog.Builder builder = new AlertDialog.Builder(LibraryActivity.this);
                    final EditText edittext = new EditText(LibraryActivity.this);
                    edittext.setText(trip.name);

                    builder.setMessage("Edit Name");
                    builder.setView(edittext);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saves the new name to the database, then rebinds every row so the
                            // list shows it.
                            trip.name = edittext.getText().toString();
                            trip.save();
                            notifyDataSetChanged();
                        }
                    });

                    builder.setNegativeButton("Cancel", null);
                    // Only the OK or Cancel button can close the dialog.
                    builder.setCancelable(false);
                    builder.show();

                    // Simulate a tap so the field gets focus and the keyboard shows
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 200 ms the dialog is showing; a down event then an up event at
                            // (0,0) form a tap, and the cursor moves to the end of the current
                            // name.
                            edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                            edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                            edittext.setSelection(trip.name.length());
                        }
                    }, 200);
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the trip's database id under the key "id".
                    Trip trip = arrData.get(viewHolder.getAdapterPosition());
                    Intent intent = new Intent(LibraryActivity.this, LibItemDetailActivity.class);
                    intent.putExtra("id", trip.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrData.size();
        }

        /**
         * Returns the enclosing activity.
         */
        public Context getContext(){
            return LibraryActivity.this;
        }

        /**
         * Holds the row's four views, looked up once for each inflated row.
         */
        private class RegularViewHolder extends RecyclerView.ViewHolder{
            TextView txtName;
            TextView txtDistance;
            TextView txtTime;
            ImageView btnEdit;

            RegularViewHolder(View view) {
                super(view);

                btnEdit = view.findViewById(R.id.btnEdit);
                txtName = view.findViewById(R.id.txtName);
                txtDistance = view.findViewById(R.id.txtDistance);
                txtTime = view.findViewById(R.id.txtTime);
            }
        }
    }

    /**
     * Handler for the on-screen back button; it goes through onBackPressed so the ad broadcast
     * fires here too.
     */
    public void goBack(View view){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity first, then broadcasts SHOW_AD to receivers in the same process.
        super.onBackPressed();

        Intent broadcastIntent = new Intent(NVApplication.SHOW_AD);
        LocalBroadcastManager.getInstance(LibraryActivity.this).sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_library);

        Intent broadcastIntent = new Intent(NVApplication.SHOW_AD);
        // Asks for an ad as soon as the library opens.
        LocalBroadcastManager.getInstance(LibraryActivity.this).sendBroadcast(broadcastIntent);

        findViewById(R.id.backBtn).setOnClickListener(v -> goBack(v));

        // Loads every trip at once, highest Id first; the list is not reloaded while the screen
        // stays open.
        arrData = new Select().from(Trip.class).orderBy("Id DESC").execute();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new LibraryAdapter());

        // Both this call and updateEmptyView read arrData, so they must run after it is loaded.
        initSwipe(recyclerView);

        updateEmptyView();
    }
}
