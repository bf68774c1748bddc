/*
 * Feeds a RecyclerView with coordinate rows, one row per CoordinateInfo, showing its type and
 * value. The adapter keeps its own list, which callers fill through clear and addAll and then
 * refresh with notifyDataSetChanged. Each bound row gets a background colour from its isSelected
 * flag and carries its CoordinateInfo as the row layout's tag, so code holding only the clicked
 * view can find the item behind it.
 */
package com.dordevex.smarttools.nova.barometer.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.barometer.LiActivity;
import com.dordevex.smarttools.nova.barometer.model.CoordinateInfo;

import java.util.ArrayList;

public class CoordinateRva extends RecyclerView.Adapter<CoordinateRva.SubscriberInfoHolder> {

    /**
     * Used only to resolve the two background colours while binding.
     */
    private LiActivity context;
    private ArrayList<CoordinateInfo> coordinatesInfo = new ArrayList<CoordinateInfo>();

    public CoordinateRva(LiActivity context) {
        this.context = context;
    }

    /**
     * Neither addAll nor clear notifies the RecyclerView, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void addAll(ArrayList<CoordinateInfo> items) {
        coordinatesInfo.addAll(items);
    }

    public void clear() {
        coordinatesInfo.clear();
    }

    /**
     * Returns the adapter's live list rather than a copy, so changes to its items show on the next
     * bind.
     */
    public ArrayList<CoordinateInfo> getAdapterItems() {
        return coordinatesInfo;
    }

    @Override
    public int getItemCount() {
        return coordinatesInfo.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SubscriberInfoHolder holder, int position) {
        CoordinateInfo currentCoordinateInfo = coordinatesInfo.get(position);
        holder.type.setText(currentCoordinateInfo.type);
        holder.value.setText(currentCoordinateInfo.value);
        // A selected row gets the highlight colour and every other row the normal background; both
        // branches set a colour because recycled views keep their previous one.
        if (currentCoordinateInfo.isSelected) {
            holder.mainLyt.setBackgroundColor(context.getResources().getColor(R.color.selected_coordinate_bck));
        } else {
            holder.mainLyt.setBackgroundColor(context.getResources().getColor(R.color.map_coordinate_all_bck_clr));
        }
        // The tag is how a click on the row is traced back to its CoordinateInfo.
        holder.mainLyt.setTag(currentCoordinateInfo);
    }

    @NonNull
    @Override
    public SubscriberInfoHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                   int viewType) {
        return new SubscriberInfoHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.li_coordinate_info_cell, parent, false));
    }

    class SubscriberInfoHolder extends RecyclerView.ViewHolder {

        private TextView type;
        private TextView value;
        private LinearLayout mainLyt;

        public SubscriberInfoHolder(View itemView) {
            super(itemView);
            // Looks up the three child views once per holder so binding does not search the layout
            // again.
            type = itemView.findViewById(R.id.coordinateInfoCellType);
            value = itemView.findViewById(R.id.coordinateInfoCellValue);
            mainLyt = itemView.findViewById(R.id.coordinateInfoCellMainLyt);
        }

    }

}
