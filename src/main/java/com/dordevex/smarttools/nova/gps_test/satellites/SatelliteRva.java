/*
 * Shows each SatelliteInfo as one cell in a bar chart: the rounded-down SNR, the satellite number,
 * the constellation name, a bar whose height and color come from the SNR, and a number box styled
 * by whether the satellite is used in the fix. Callers fill the list with addAll and clear. They
 * must call setRowHeight before binding, or totalHeight stays 0 and every bar gets height 0.
 * Neither addAll nor clear notifies the RecyclerView, so the caller has to do that.
 */
package com.dordevex.smarttools.nova.gps_test.satellites;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gps_test.GpsStatusMainActivity;
import com.dordevex.smarttools.nova.gps_test.model.SatelliteInfo;

import java.util.ArrayList;

public class SatelliteRva extends RecyclerView.Adapter<SatelliteRva.SatelliteHolder> {
    private ArrayList<SatelliteInfo> satellitesInfo = new ArrayList<>();
    /**
     * Scale for bar heights in pixels. A bar reaches 66% of it at SNR 100.
     */
    private double totalHeight;
    private GpsStatusMainActivity context;

    public SatelliteRva(GpsStatusMainActivity context) {
        this.context = context;
    }

    /**
     * Appends without removing duplicates, so a satellite added twice is shown twice.
     */
    public void addAll(ArrayList<SatelliteInfo> satellesInfo) {
        satellitesInfo.addAll(satellesInfo);
    }

    public void clear() {
        satellitesInfo.clear();
    }

    @Override
    public int getItemCount() {
        return satellitesInfo.size();
    }

    /**
     * Returns the live backing list rather than a copy, so changes made through it change what the
     * adapter shows.
     */
    public ArrayList<SatelliteInfo> getSatelLites() {
        return satellitesInfo;
    }

    @Override
    public void onBindViewHolder(SatelliteHolder holder, int position) {
        try {
            SatelliteInfo satelLiteInfo = satellitesInfo.get(position);
            // The cast truncates toward zero, so an SNR of 27.9 is shown and scaled as 27.
            int snr = (int) (satelLiteInfo.snr);
            holder.snr.setText(String.valueOf(snr));
            holder.number.setText(String.valueOf(satelLiteInfo.number));

            // A type outside 0 to 7 leaves the name unchanged, so a recycled holder keeps the
            // previous cell's name.
            if (satelLiteInfo.type == 0) {
                holder.name.setText(context.getResources().getString(R.string.sat_unk));
            } else if (satelLiteInfo.type == 1) {
                holder.name.setText(context.getResources().getString(R.string.sat_gps));
            } else if (satelLiteInfo.type == 2) {
                holder.name.setText(context.getResources().getString(R.string.sat_sba));
            } else if (satelLiteInfo.type == 3) {
                holder.name.setText(context.getResources().getString(R.string.sat_glo));
            } else if (satelLiteInfo.type == 4) {
                holder.name.setText(context.getResources().getString(R.string.sat_qzs));
            } else if (satelLiteInfo.type == 5) {
                holder.name.setText(context.getResources().getString(R.string.sat_bei));
            } else if (satelLiteInfo.type == 6) {
                holder.name.setText(context.getResources().getString(R.string.sat_gal));
            } else if (satelLiteInfo.type == 7) {
                holder.name.setText(context.getResources().getString(R.string.sat_irn));
            }

            // Bar height is interpolated linearly within the SNR band, each band having its own color
            int height;
            // Each band maps its SNR range onto a slice of totalHeight: below 10 maps to 0-10%,
            // 10-20 to 10-20%, 20-30 to 20-33%, 30-50 to 33-48%, and 50-100 to 48-66%. For
            // example, with totalHeight 200 and SNR 27, the band runs from 40 to 66, the step is
            // (66-40)/10 = 2.6, and the height is 66 - 2.6*3 = 58.2, cast to 58.
            if (snr < 10) {
                height = (int) ((totalHeight * 10 / 100) - (((totalHeight * 10 / 100) - 0) / 10) * (10 - snr));
                holder.row.setBackgroundColor(context.getResources().getColor(R.color.snr_red));
            } else if (snr < 20) {
                height = (int) ((totalHeight * 20 / 100) - (((totalHeight * 20 / 100) - (totalHeight * 10 / 100)) / 10) * (20 - snr));
                holder.row.setBackgroundColor(context.getResources().getColor(R.color.snr_orange));
            } else if (snr < 30) {
                height = (int) ((totalHeight * 33 / 100) - (((totalHeight * 33 / 100) - (totalHeight * 20 / 100)) / 10) * (30 - snr));
                holder.row.setBackgroundColor(context.getResources().getColor(R.color.snr_yellow));
            } else if (snr < 50) {
                height = (int) ((totalHeight * 48 / 100) - (((totalHeight * 48 / 100) - (totalHeight * 33 / 100)) / 20) * (50 - snr));
                holder.row.setBackgroundColor(context.getResources().getColor(R.color.snr_light_green));
            } else {
                // This last band divides by 50, spreading SNR 50 to 100 over 48% to 66%. An SNR
                // above 100 keeps growing past 66%.
                height = (int) ((totalHeight * 66 / 100) - (((totalHeight * 66 / 100) - (totalHeight * 48 / 100)) / 50) * (100 - snr));
                holder.row.setBackgroundColor(context.getResources().getColor(R.color.snr_green));
            }

            // The cast requires the row's parent in the cell layout to be a LinearLayout. Any
            // exception here lands in the empty catch and leaves the cell partly bound.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.row.getLayoutParams();
            params.height = height;
            holder.row.setLayoutParams(params);

            // Satellites in the fix get the in-use box with black text. The others get the in-view
            // box with white text.
            if (satelLiteInfo.isFixed) {
                holder.numberView.setBackgroundResource(R.drawable.gs_box_layout_graph_in_use);
                holder.number.setTextColor(context.getResources().getColor(android.R.color.black));
            } else {
                holder.numberView.setBackgroundResource(R.drawable.gs_box_layout_graph_in_view);
                holder.number.setTextColor(context.getResources().getColor(android.R.color.white));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public SatelliteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the cell itself.
        return new SatelliteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gs_satel_lite_cell, parent, false));
    }

    /**
     * Stored as a double so the percentage arithmetic in onBindViewHolder keeps its fractions
     * until the final cast.
     */
    public void setRowHeight(int totalHeight) {
        this.totalHeight = totalHeight;
    }

    /**
     * Looks up the five cell views once per inflation so binding does no view searches.
     */
    class SatelliteHolder extends RecyclerView.ViewHolder {
        private View numberView;
        private TextView number;
        private TextView name;
        private TextView snr;
        private View row;

        public SatelliteHolder(View itemView) {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.satelLiteCellNumber);
            snr = (TextView) itemView.findViewById(R.id.satelLiteCellSNR);
            row = itemView.findViewById(R.id.satelLiteCellRow);
            numberView = itemView.findViewById(R.id.satelLiteCellNumberView);
            name = (TextView) itemView.findViewById(R.id.satelLiteCellName);
        }
    }

}
