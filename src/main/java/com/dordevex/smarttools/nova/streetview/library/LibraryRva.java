/*
 * RecyclerView adapter that draws one row for each entry of the activity's totalPinsInfo list,
 * reading the size and items straight from that shared list on every call. Each bind animates the
 * row's edit panel over 300 ms, widening it to the library_edit_width dimension while edit mode is
 * on and shrinking it to zero otherwise. setEditBoolean flips that mode, and the owner must then
 * rebind for it to take effect. A pin without a name is labelled with its date and time, formatted
 * according to the date and time settings.
 */
package com.dordevex.smarttools.nova.streetview.library;

import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;
import com.dordevex.smarttools.nova.streetview.model.PinsInfo;

public class LibraryRva extends RecyclerView.Adapter<LibraryRva.SubscriberInfoHolder> {
    private StreetViewMainActivity context;
    /**
     * Starts false, so rows are first bound with the edit panel collapsed.
     */
    private boolean showEditLyt = false;

    public LibraryRva(StreetViewMainActivity viewMainActivity){
        this.context = viewMainActivity;
    }

    @Override
    public int getItemCount() {
        return context.totalPinsInfo.size();
    }

    @Override
    public void onBindViewHolder(final SubscriberInfoHolder holder, final int position) {
        final PinsInfo pinsInfo = context.totalPinsInfo.get(position);
        if(showEditLyt) {
            // Animates from the panel's current measured width, which is 0 for a view not yet laid
            // out, to the dimension cast to int.
            ValueAnimator va = ValueAnimator.ofInt(holder.editLyt.getMeasuredWidth(),
                    (int)context.getResources().getDimension(R.dimen.library_edit_width));
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = holder.editLyt.getLayoutParams();
                    // The width is written on every animation frame, and setLayoutParams makes the
                    // panel re-layout at that width.
                    lp.width = value;
                    holder.editLyt.setLayoutParams(lp);
                }
            });
            va.setDuration(300);
            va.start();
        }else{
            // Shrinks from whatever width the panel has now, so a panel that is already closed
            // animates from 0 to 0.
            ValueAnimator va = ValueAnimator.ofInt(holder.editLyt.getMeasuredWidth(),0);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = holder.editLyt.getLayoutParams();
                    lp.width = value;
                    holder.editLyt.setLayoutParams(lp);
                }
            });
            va.setDuration(300);
            va.start();
        }

        // Only unnamed pins get a generated label; a pin with a name shows that name as it is.
        if(pinsInfo.name == null){
            String theDate;
            // Index 0 of the converted date is used when the setting equals the monthDayDate
            // string, and index 1 otherwise.
            if(context.configSettings.getDateFormat().equals(context.getResources().getString(R.string.monthDayDate))){
                theDate     = context.methods.convertLongToDate(pinsInfo.date)[0];
            }else{
                theDate     = context.methods.convertLongToDate(pinsInfo.date)[1];
            }

            // The time works the same way: index 0 when the setting equals hour24Time, else index
            // 1, appended after a single space.
            if(context.configSettings.getTimeFormat().equals(context.getResources().getString(R.string.hour24Time))){
                theDate     += " "+context.methods.convertLongToHour(pinsInfo.date)[0];
            }else{
                theDate     += " "+context.methods.convertLongToHour(pinsInfo.date)[1];
            }
            holder.name.setText(theDate);
        }else{
            holder.name.setText(pinsInfo.name);
        }
        holder.address.setText(pinsInfo.address);
        // No click listeners are set here; the pin is attached as a tag to each action panel so
        // whatever handles those clicks can read it.
        holder.navigateLyt.setTag(pinsInfo);
        holder.deleteLyt.setTag(pinsInfo);
        holder.renameLyt.setTag(pinsInfo);
    }

    @Override
    public SubscriberInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubscriberInfoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_library_cell, parent, false));
    }

    /**
     * Looks up the row's views once per inflated row so that rebinding does not search the view
     * tree again.
     */
    class SubscriberInfoHolder extends RecyclerView.ViewHolder {
        private TextView name,address;
        private LinearLayout deleteLyt,navigateLyt,editLyt,renameLyt;

        public SubscriberInfoHolder(final View itemView) {
            super(itemView);
            name            = (TextView)itemView.findViewById(R.id.libraryCellNameTxt);
            address         = (TextView)itemView.findViewById(R.id.libraryCellAddressTxt);
            navigateLyt     = (LinearLayout)itemView.findViewById(R.id.libraryCellNavigateLyt);
            editLyt         = (LinearLayout)itemView.findViewById(R.id.libraryCellEditLyt);
            deleteLyt       = (LinearLayout)itemView.findViewById(R.id.libraryCellDeleteLyt);
            renameLyt       = (LinearLayout)itemView.findViewById(R.id.libraryCellRenameLyt);
        }
    }

    /**
     * Only flips the flag; nothing changes on screen until the rows are rebound, for example with
     * notifyDataSetChanged.
     */
    public void setEditBoolean(){
        this.showEditLyt = !this.showEditLyt;
    }
}
