/*
 * Builds a ListView of effect titles inside a layout the caller supplies, rather than opening a
 * dialog window. Tapping a row reports the matching EffectItem to the listener and then empties
 * the parent layout, which removes the list. The listener field is read when a row is tapped, so
 * setting it after setParentView still works.
 */
package com.dordevex.smarttools.nova.gpscamera.whiteballance;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordevex.smarttools.nova.NVApplication;

public class EffectsDialog {

    private OnDismissListener onDismissListener;

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = NVApplication.getContext().getResources().getDisplayMetrics();
        // Scales by xdpi, the physical horizontal density, over 160: with xdpi 320, 1 dp becomes 2
        // px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setParentView(final ViewGroup parentLayout, final EffectsContainer effectsContainer) {
        final ListView listView = new ListView(NVApplication.getContext());
        listView.setDivider(new ColorDrawable(0xff999999));
        listView.setDividerHeight(dpToPx(1));
        listView.setBackgroundColor(Color.parseColor("#262319"));
        listView.setAdapter(new EffectsAdapter(NVApplication.getContext(), effectsContainer));
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (onDismissListener != null) {
                    // The tapped position indexes the container's list directly, matching the
                    // adapter's row order. The container's current index is left unchanged.
                    onDismissListener.onDismiss(effectsContainer.getEffectItems().get(i));
                }
                // This removes every child of parentLayout, not only the list added here.
                parentLayout.removeAllViews();
            }
        });
        parentLayout.addView(listView);

    }

    public interface OnDismissListener {
        void onDismiss(EffectItem effectItem);
    }

}
