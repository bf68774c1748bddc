/*
 * Shows each EffectItem of an EffectsContainer as an upper-cased title row. The row whose position
 * equals the container's current index is white and bold, and the rest are light grey in the
 * regular face. The current index is read each time a row is bound, so a change made through
 * setCurrentIndex appears only once rows are bound again.
 */
package com.dordevex.smarttools.nova.gpscamera.whiteballance;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.speedometer.utils.Typefaces;

class EffectsAdapter extends ArrayAdapter<EffectItem> {

    private final EffectsContainer effectsContainer;
    private final LayoutInflater inflater;

    EffectsAdapter(Context context, EffectsContainer effectsContainer) {
        super(context, R.layout.gc_row_effect, effectsContainer.getEffectItems());
        this.effectsContainer = effectsContainer;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when there is no recycled view. Its TextView is cached in the
        // tag so reused rows skip findViewById.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.gc_row_effect, parent, false);
            holder = new ViewHolder();
            holder.titleTextView = convertView.findViewById(R.id.titleTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EffectItem effectItem = getItem(position);

        holder.titleTextView.setText(effectItem.getTitle().toUpperCase());
        // 0xffc9c9c9 is an opaque light grey, used for rows that are not selected.
        holder.titleTextView.setTextColor(position == this.effectsContainer.getCurrentIndex() ? Color.WHITE : 0xffc9c9c9);
        holder.titleTextView.setTypeface(position == this.effectsContainer.getCurrentIndex()
                ? Typefaces.get(convertView.getContext(), convertView.getContext().getString(R.string.font_arial_bold))
                : Typefaces.get(convertView.getContext(), convertView.getContext().getString(R.string.font_arial_reg)));

        return convertView;
    }

    private static class ViewHolder {
        TextView titleTextView;
    }

}
