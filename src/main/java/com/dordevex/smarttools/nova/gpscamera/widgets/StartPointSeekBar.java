package com.dordevex.smarttools.nova.gpscamera.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider whose thumb rests at the centre (value 0) and runs from -100 at the left to 100 at the
 * right. While it is held, the listener hears the value every 100 ms; let go, it springs back to 0.
 */
public class StartPointSeekBar extends View {
    private static final long PRESS_INTERVAL = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekBarChangeListener listener;
    private double value;
    private boolean pressed;

    private final Runnable pressRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onSeekBarPressed(value);
            }
            // Reposts itself until ACTION_UP or ACTION_CANCEL removes it; the first run comes at
            // once through post().
            postDelayed(this, PRESS_INTERVAL);
        }
    };

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Maps x 0..width onto -100..100. At width 400, x 100 gives -50 and the centre 200
                // gives 0; touches past either edge clamp to ±100.
                setValue(Math.max(-100, Math.min(100, (event.getX() / getWidth() * 2 - 1) * 100)));
                // Starts the repeat once per press, so MOVE events do not stack extra runnables.
                if (!pressed) {
                    pressed = true;
                    post(pressRunnable);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                removeCallbacks(pressRunnable);
                // The spring back to 0 is reported to the listener through setValue.
                setValue(0);
                return true;
        }
        // Other actions are not consumed.
        return false;
    }

    private void setValue(double value) {
        this.value = value;
        if (listener != null) {
            listener.onOnSeekBarValueChange(this, value);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, y, getWidth(), y, paint);
        paint.setColor(Color.WHITE);
        // Inverse of the touch mapping: -100 draws at x 0, 0 at the centre, 100 at the right edge.
        // The radius is a quarter of the height.
        canvas.drawCircle((float) ((value / 100 + 1) / 2 * getWidth()), y, y / 2, paint);
    }

    public interface OnSeekBarChangeListener {
        void onOnSeekBarValueChange(StartPointSeekBar bar, double value);

        void onSeekBarPressed(double value);
    }
}
