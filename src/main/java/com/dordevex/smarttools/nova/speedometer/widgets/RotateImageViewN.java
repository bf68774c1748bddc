package com.dordevex.smarttools.nova.speedometer.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that turns its picture to the given degree, to stay upright as the phone turns.
 */
public class RotateImageViewN extends AppCompatImageView {

    public RotateImageViewN(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(int degree) {
        // Negated so the picture turns against the device: a degree of 90 shows it turned 90°
        // counter-clockwise.
        setRotation(-degree);
    }
}
