/*
 * Adapter that shows pins from its own list, which callers fill by calling clear, then addAll,
 * then a notify method. Two flags shared by all rows decide whether the selection radio buttons
 * and the edit/delete bar appear. Each setter flips its flag, so callers must track the current
 * state and call notifyDataSetChanged. Binding formats each pin's date and coordinates through the
 * activity's helpers and tags the row's buttons with the pin, so click handling can find which pin
 * was tapped.
 */
package com.dordevex.smarttools.nova.waypointes.way_points;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.waypointes.WayPointsMainActivity;
import com.dordevex.smarttools.nova.waypointes.model.WayPointInfo;

import java.util.ArrayList;

public class WayPointsRva extends RecyclerView.Adapter<WayPointsRva.SubscriberInfoHolder> {

    /**
     * The adapter's own list. addAll copies references, so these are the same pin objects the
     * activity holds.
     */
    private ArrayList<WayPointInfo> wayPointsInfo = new ArrayList<>();
    private boolean showRadioBtn = false;
    private boolean showEditLyt = false;
    private WayPointsMainActivity context;

    public void addAll(ArrayList<WayPointInfo> arraySubscribersInfo) {
        this.wayPointsInfo.addAll(arraySubscribersInfo);
    }

    public void clear() {
        this.wayPointsInfo.clear();
    }

    @Override
    public int getItemCount() {
        return wayPointsInfo.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SubscriberInfoHolder holder, int position) {
        WayPointInfo wayPointInfo = wayPointsInfo.get(position);
        if (showRadioBtn) {
            holder.radioBtn.setVisibility(View.VISIBLE);
            // The checked state comes from the pin, so it survives row recycling.
            holder.radioBtn.setChecked(wayPointInfo.radioBtnStat);
        } else {
            holder.radioBtn.setVisibility(View.GONE);
        }
        if(showEditLyt){
            holder.editLyt.setVisibility(View.VISIBLE);
        }else {
            holder.editLyt.setVisibility(View.GONE);
        }
        holder.name.setText(wayPointInfo.name);

        String[] strings = context.methods.getWayPointDate(wayPointInfo.time);
        String date = strings[0];
        String time = strings[1];
        // The helper returns two forms. Index 0 is shown only when the saved date format equals
        // the monthDayDate resource; otherwise index 1 is shown.
        if(context.configSettings.getDateFormat().equals(context.getResources().getString(R.string.monthDayDate))){
            holder.date.setText("Date: "+date);
        }else {
            holder.date.setText("Date: "+time);
        }

        // latLng must hold two comma-separated numbers; a malformed value throws from parseDouble
        // during binding.
        String[] split = wayPointInfo.latLng.split(",");
        double latitude = Double.parseDouble(split[0]);
        double longitude = Double.parseDouble(split[1]);
        String coordinates = context.methods.getCoordinateByFormat(latitude, longitude);
        holder.location.setText(coordinates);

        holder.navigateImg.setTag(wayPointInfo);
        holder.radioBtn.setTag(wayPointInfo);
        holder.editDelete.setTag(wayPointInfo);
        // The rename tag also carries the name field, matching the {pin, EditText} payload that
        // the fragment's Rename case unpacks.
        holder.rename.setTag(new Object[]{wayPointInfo, holder.name});
    }

    @NonNull
    @Override
    public SubscriberInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubscriberInfoHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_way_point_cell, parent, false));
    }

    /**
     * Flips rather than sets, so two calls restore the original state.
     */
    public void setEditBoolean() {
        showEditLyt = !showEditLyt;
    }

    public void setRadioBtnBoolean() {
        showRadioBtn = !showRadioBtn;
    }

    class SubscriberInfoHolder extends RecyclerView.ViewHolder {

        private TextView name, date, location;
        private RadioButton radioBtn;
        private Button editDelete, rename;
        private ImageView navigateImg;
        private LinearLayout editLyt;

        public SubscriberInfoHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.wayPointCellName);
            date = itemView.findViewById(R.id.wayPointCellDate);
            location = itemView.findViewById(R.id.wayPointCellLocation);
            radioBtn = itemView.findViewById(R.id.wayPointCellRadioBtn);
            navigateImg = itemView.findViewById(R.id.wayPointCellNavigate);
            editLyt = itemView.findViewById(R.id.wayPointCellEditLyt);
            editDelete = itemView.findViewById(R.id.wayPointCellEditDelete);
            rename = itemView.findViewById(R.id.wayPointCellRename);
        }
    }

    public WayPointsRva(WayPointsMainActivity context){
        this.context = context;
    }
}
