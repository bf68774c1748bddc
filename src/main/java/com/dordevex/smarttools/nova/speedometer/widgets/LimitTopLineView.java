/*
 * Draws a horizontal line with a triangular peak rising to the top of the view, centered on a span
 * given by setXAndWidth. The baseline sits one stroke width (2dp) above the bottom so the stroke
 * is not clipped. Until setXAndWidth is called, x and width are 0, so the peak sits at the left
 * edge.
 */
package com.dordevex.smarttools.nova.speedometer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dordevex.smarttools.nova.speedometer.utils.SmAppManager;

public class LimitTopLineView extends View {
    private Paint paint;
    private float x;
    private float width;

    public LimitTopLineView(Context context) {
        super(context);
        init();
    }

    public LimitTopLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LimitTopLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Fixed-color, anti-aliased 2dp stroke shared by all segments.
     */
    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#f52d08"));
        paint.setStrokeWidth(SmAppManager.getInstance().pxFromDp(2.0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() - SmAppManager.getInstance().pxFromDp(2.0f);
        float w = getWidth();

        float halfWidth = width/2;
        float middleX = x + halfWidth;
        // The half-base equals the height, so both sides of the peak rise at 45 degrees. For
        // example, a baseline at 36, x 100 and width 60 give a middle of 130, a left of 94 and a
        // right of 166.
        float leftX = middleX - height;
        float rightX = middleX + height;

        // Four segments: the baseline up to the peak, up to the top, down again, and the baseline
        // on to the right edge.
        canvas.drawLine(0, height, leftX, height, paint);
        canvas.drawLine(leftX, height, middleX, 0, paint);
        canvas.drawLine(middleX, 0, rightX, height, paint);
        canvas.drawLine(rightX, height, w, height, paint);
    }

    public void setXAndWidth(float x, float width) {
        this.x = x;
        this.width = width;
        // Redraws the line with the new peak position.
        invalidate();
    }
}
