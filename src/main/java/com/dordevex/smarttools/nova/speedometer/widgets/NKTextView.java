/*
 * Text view that reads an optional ttfName from its XML attributes and applies the typeface
 * Typefaces.get returns for that name. Its only constructor needs an attribute set, so it is meant
 * to be inflated from a layout.
 */
package com.dordevex.smarttools.nova.speedometer.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.speedometer.utils.Typefaces;

public class NKTextView extends AppCompatTextView {
    String ttfName;

    public NKTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.NKTextView);
            // The name is null when the ttfName attribute is absent.
            ttfName = a.getString(R.styleable.NKTextView_ttfName);
        } finally {
            if (a != null) {
                // Recycles the attribute array even if reading the attribute throws.
                a.recycle();
            }
        }
        init();
    }


    private void init() {
        Typeface mTypeface = Typefaces.get(getContext(), ttfName);
        setTypeface(mTypeface);
    }
}
