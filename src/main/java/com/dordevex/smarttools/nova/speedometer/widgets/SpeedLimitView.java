/*
 * A RelativeLayout that lets the user pick a low and a high speed limit on two vertical snapping
 * wheels. Each wheel is a RecyclerView over the shared speeds list, padded with two blank rows at
 * each end. When a wheel stops scrolling, the row midway between the first and last fully visible
 * positions becomes the selection, its adapter re-binds to enlarge that row, and the limit is
 * shown with its unit. Making the view visible rebuilds speeds from the activity's maximum and
 * re-centres both wheels on the remembered limits, while hiding it reports both toggles and limits
 * to the activity. setMainActivity must be called before a toggle is clicked or visibility
 * changes, since both paths use act.
 */
package com.dordevex.smarttools.nova.speedometer.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.speedometer.SpeedometerMainActivity;
import com.dordevex.smarttools.nova.speedometer.utils.SmAppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeedLimitView extends RelativeLayout {

    private SpeedometerMainActivity act;
    private TextView speedHighTextView, speedLowTextView;
    /**
     * Spacing between selectable speeds: the list holds its multiples starting at STEP, and
     * remembered limits are rounded down to a multiple when re-selected.
     */
    private static final int STEP = 5;
    private RecyclerView recyclerViewHigh, recyclerViewLow;
    /**
     * Shared by both adapters and rebuilt on every setVisibility call, so adapter positions only
     * match the latest rebuild.
     */
    private List<Integer> speeds = new ArrayList<>();
    private LinearLayoutManager linearHighLayoutManager, linearLowLayoutManager;
    private SpeedsAdapter speedsHighAdapter, speedsLowAdapter;
    /**
     * The two center indexes are adapter positions, two above their speeds index because of the
     * leading blank rows; the two limits are speed values, not indexes.
     */
    private int centerHighIndex, centerLowIndex, highSpeedLimit, lowSpeedLimit;
    private ImageView btnHighSpeedSwitch,btnLowSpeedSwitch;

    public SpeedLimitView(Context context) {
        super(context); init();
    }

    public SpeedLimitView(Context context, AttributeSet attrs) {
        super(context, attrs); init();
    }

    public SpeedLimitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); init();
    }

    /**
     * Stores the centred position only if it lands on a real speed (positions 2 through size+1),
     * then re-binds so the highlight moves and reads the limit. Example: rows 3 to 7 fully visible
     * gives centre 5 and limit speeds.get(3), which is 20.
     */
    private void applyHighSpeedChange() {
        int centeredIndex = getHighCenteredIndex();
        // A centre on a padding row, or -1 when no item is completely visible, keeps the previous
        // selection.
        if (centeredIndex - 2 >= 0 && centeredIndex - 2 < speeds.size()) {
            centerHighIndex = centeredIndex;
            speedsHighAdapter.notifyDataSetChanged();
            highSpeedLimit = speeds.get(centerHighIndex - 2);
            updateHighSpeedTextView();
        }
    }

    /**
     * Low-wheel counterpart of applyHighSpeedChange, writing centerLowIndex and lowSpeedLimit.
     */
    private void applyLowSpeedChange() {
        int centeredIndex = getLowCenteredIndex();
        if (centeredIndex - 2 >= 0 && centeredIndex - 2 < speeds.size()) {
            centerLowIndex = centeredIndex;
            speedsLowAdapter.notifyDataSetChanged();
            lowSpeedLimit = speeds.get(centerLowIndex - 2);
            updateLowSpeedTextView();
        }
    }

    private int getHighCenteredIndex() {
        // Integer midpoint of the fully visible range; with an even count it rounds down, so rows
        // 2 to 5 give 3.
        return (linearHighLayoutManager.findLastCompletelyVisibleItemPosition() + linearHighLayoutManager.findFirstCompletelyVisibleItemPosition()) / 2;
    }

    private int getLowCenteredIndex() {
        return (linearLowLayoutManager.findLastCompletelyVisibleItemPosition() + linearLowLayoutManager.findFirstCompletelyVisibleItemPosition()) / 2;
    }

    /**
     * Rounds speed down to a multiple of STEP and returns its index, e.g. 37 becomes 35 at index
     * 6. Falls back to 0, the lowest speed, when nothing matches, such as for 0 or a speed above
     * the current maximum.
     */
    private int getSelectedIndex(int speed) {
        for (int i = 0; i < speeds.size(); i++) {
            int adjustedSpeed = (speed / STEP) * STEP;
            if (speeds.get(i) == adjustedSpeed) return i;
        }
        return 0;
    }

    /**
     * One class serves both wheels; isForLow picks which center index decides the highlighted row.
     */
    public class SpeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        boolean isForLow;

        SpeedsAdapter(boolean isForLow) {
            this.isForLow = isForLow;
        }

        @Override
        public int getItemCount() {
            // two empty rows at each end let the first and last speeds reach the center
            return speeds.size() + 4;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder regularViewHolder = (RegularViewHolder) holder;
            // Positions 0, 1 and the last two are padding. With 10 speeds the count is 14 and real
            // rows are 2 to 11.
            if (position >= 2 && position <= getItemCount() - 3) {
                int speed = speeds.get(position - 2);
                if (isForLow) {
                    // The centred row is drawn larger and white, the rest smaller and grey; since
                    // only the center index changes, the full notifyDataSetChanged is what
                    // restyles both the old and the new centre row.
                    if (centerLowIndex == position) {
                        regularViewHolder.speedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                        regularViewHolder.speedTextView.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        regularViewHolder.speedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        regularViewHolder.speedTextView.setTextColor(Color.parseColor("#747474"));
                    }
                } else {
                    if (centerHighIndex == position) {
                        regularViewHolder.speedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                        regularViewHolder.speedTextView.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        regularViewHolder.speedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        regularViewHolder.speedTextView.setTextColor(Color.parseColor("#747474"));
                    }
                }
                regularViewHolder.speedTextView.setText(Integer.toString(speed));
            } else {
                // Recycled holders can still carry an earlier speed's text, so padding rows clear
                // it.
                regularViewHolder.speedTextView.setText("");
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_speed_picker_row, parent, false);
            return new SpeedLimitView.SpeedsAdapter.RegularViewHolder(view);
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            TextView speedTextView;

            RegularViewHolder(View itemView) {
                super(itemView);
                speedTextView = itemView.findViewById(R.id.speedTextView);
            }
        }
    }

    private void init() {
        // Both init methods look up children by id, so they must run after this inflate.
        inflate(getContext(), R.layout.sm_speed_limit_view, this);
        initLowSpeedViews();
        initHighSpeedViews();
    }

    private void initHighSpeedViews(){
        speedHighTextView = findViewById(R.id.speedHighTextView);
        btnHighSpeedSwitch = findViewById(R.id.btnHighSpeedSwitch);
        recyclerViewHigh = findViewById(R.id.recyclerViewHigh);
        linearHighLayoutManager = new CenterLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        speedsHighAdapter = new SpeedLimitView.SpeedsAdapter(false);
        recyclerViewHigh.setHasFixedSize(true);
        recyclerViewHigh.setLayoutManager(linearHighLayoutManager);
        recyclerViewHigh.setAdapter(speedsHighAdapter);
        // Snapping plus the idle-state check below means the selection is read only once the wheel
        // has settled on a row.
        new LinearSnapHelper().attachToRecyclerView(recyclerViewHigh);
        recyclerViewHigh.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    applyHighSpeedChange();
                }
            }

            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        btnHighSpeedSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnHighSpeedSwitch.setSelected(!btnHighSpeedSwitch.isSelected());
                // Speed limiting is enabled while either toggle is on.
                act.setEnableSpeedLimit(btnLowSpeedSwitch.isSelected() || btnHighSpeedSwitch.isSelected());
            }
        });
    }

    private void initLowSpeedViews(){
        speedLowTextView = findViewById(R.id.speedLowTextView);
        btnLowSpeedSwitch = findViewById(R.id.btnLowSpeedSwitch);
        recyclerViewLow = findViewById(R.id.recyclerViewLow);
        linearLowLayoutManager = new CenterLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        speedsLowAdapter = new SpeedLimitView.SpeedsAdapter(true);
        recyclerViewLow.setHasFixedSize(true);
        recyclerViewLow.setLayoutManager(linearLowLayoutManager);
        recyclerViewLow.setAdapter(speedsLowAdapter);
        new LinearSnapHelper().attachToRecyclerView(recyclerViewLow);
        recyclerViewLow.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    applyLowSpeedChange();
                }
            }

            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        btnLowSpeedSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLowSpeedSwitch.setSelected(!btnLowSpeedSwitch.isSelected());
                act.setEnableSpeedLimit(btnLowSpeedSwitch.isSelected() || btnHighSpeedSwitch.isSelected());
            }
        });
    }

    public void setMainActivity(SpeedometerMainActivity act) {
        this.act = act;
    }

    /**
     * Builds STEP, 2*STEP and so on up to the largest multiple not above the activity's maximum,
     * e.g. 123 gives 5 to 120, 24 entries. A maximum below STEP leaves the list empty.
     */
    private void initializeSpeeds() {
        int maxSpeed = act.getCurrentMaxLimitedSpeed();
        int maxLimit = maxSpeed / STEP;
        speeds.clear();
        for (int i = 1; i <= maxLimit; i++) {
            speeds.add(i * STEP);
        }
    }

    private void updateHighSpeedTextView() {
        String units;
        if (SmAppManager.getInstance().isMetric)
            units = "KM/H";
        else
            units = "MPH";
        // Locale.US keeps the digits ASCII; only the unit suffix is shrunk to 57 percent, e.g. the
        // last four characters of "60 KM/H".
        SpannableString content = new SpannableString(String.format(Locale.US, "%d %s", highSpeedLimit, units));
        content.setSpan(new RelativeSizeSpan(0.57f), content.length() - units.length(), content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        speedHighTextView.setText(content);
    }

    /**
     * Same formatting as updateHighSpeedTextView, applied to the low limit.
     */
    private void updateLowSpeedTextView() {
        String units;
        if (SmAppManager.getInstance().isMetric)
            units = "KM/H";
        else
            units = "MPH";
        SpannableString content = new SpannableString(String.format(Locale.US, "%d %s", lowSpeedLimit, units));
        content.setSpan(new RelativeSizeSpan(0.57f), content.length() - units.length(), content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        speedLowTextView.setText(content);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Speeds are rebuilt on every visibility change, hiding included.
        initializeSpeeds();
        if (visibility == View.VISIBLE) {
            speedsLowAdapter.notifyDataSetChanged();
            // A remembered limit that is no longer in the list falls back to the first speed, and
            // lowSpeedLimit is overwritten to match. With an empty list the centre is 2 and the
            // limit is left as it was.
            centerLowIndex = getSelectedIndex(lowSpeedLimit) + 2;
            if (!speeds.isEmpty()) lowSpeedLimit = speeds.get(centerLowIndex - 2);
            updateLowSpeedTextView();
            // Posted to the view's message queue, so the scroll runs after this call returns
            // rather than inside it.
            recyclerViewLow.post(new Runnable() {
                public void run() {
                    recyclerViewLow.smoothScrollToPosition(centerLowIndex);
                }
            });
            speedsHighAdapter.notifyDataSetChanged();
            centerHighIndex = getSelectedIndex(highSpeedLimit) + 2;
            if (!speeds.isEmpty()) highSpeedLimit = speeds.get(centerHighIndex - 2);
            updateHighSpeedTextView();
            recyclerViewHigh.post(new Runnable() {
                @Override
                public void run() {
                    recyclerViewHigh.smoothScrollToPosition(centerHighIndex);
                }
            });
        } else {
            // Hiding hands both toggle states and both limits to the activity.
            act.updateSpeedLimitInfo(btnLowSpeedSwitch.isSelected(),btnHighSpeedSwitch.isSelected(),lowSpeedLimit,highSpeedLimit);
        }
    }
}
