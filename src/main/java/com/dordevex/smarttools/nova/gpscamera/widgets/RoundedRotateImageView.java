package com.dordevex.smarttools.nova.gpscamera.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round image that turns against the device: setDegree(screen degrees) turns it, 270 the short
 * way round as +90.
 */
public class RoundedRotateImageView extends AppCompatImageView {
    private final Path clip = new Path();
    private int targetDegree;

    public RoundedRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getTargetDegree() {
        return targetDegree;
    }

    public void setDegree(int degree) {
        targetDegree = degree;
        // Negated so the image turns against the device: 90 becomes -90. 270 becomes +90 rather
        // than -270, the same pose reached by a quarter turn instead of three.
        animate().rotation(degree == 270 ? 90 : -degree).setDuration(300).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so the clip follows size changes; the circle's diameter is the
        // shorter side.
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
