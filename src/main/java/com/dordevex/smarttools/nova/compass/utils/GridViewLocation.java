/*
 * Draws a target image in a centred square cell and a grid of square cells that extends from that
 * cell's edges across the whole view. onDraw makes each cell one fifth of the measured width and
 * centres it. The target bitmap fills the cell unless target display was turned off or 3D mode is
 * on. The grid is then drawn unless the only-target flag is set. showGrid, showin3D and
 * toggleShowOnlyTarget change the flags and request a redraw, while dontShowTarget changes its
 * flag without one.
 */
package com.dordevex.smarttools.nova.compass.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dordevex.smarttools.nova.R;

public class GridViewLocation extends View {

    private Paint gridPaint;
    private boolean showIn3D = false;
    private Bitmap crossBitmap;
    /**
     * When true, onDraw returns right after the target and draws no grid lines; showGrid stores
     * the inverse of its argument here.
     */
    private boolean showOnlyTaget = false;
    private boolean showTarget = true;

    /**
     * Reused on every draw to hold the target's bounds.
     */
    private final Rect dstRect = new Rect();

    public GridViewLocation(Context context) {
        super(context);
    }

    public GridViewLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewLocation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * No invalidate here, so the target stays on screen until something else triggers a redraw.
     */
    public void dontShowTarget() {
        showTarget = false;
    }

    public boolean getShowOnlyTarget() {
        return showOnlyTaget;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int screenWidth = getMeasuredWidth();
        int screenHeight = getMeasuredHeight();

        // Nothing is drawn until the view has been measured with a positive size.
        if (screenWidth <= 0 || screenHeight <= 0) return;

        // Example: width 1000 and height 1500 give squareSize 200, startX 400 and startY 650.
        int squareSize = screenWidth / 5;

        int startX = (screenWidth - squareSize) / 2;
        int startY = (screenHeight - squareSize) / 2;

        if (showTarget && !showIn3D) {
            if (crossBitmap == null) {
                // Decoded on the first draw that shows the target, then kept for later draws.
                crossBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.dc_img_target);
            }
            dstRect.set(startX, startY, startX + squareSize, startY + squareSize);
            // A null source rect draws the whole bitmap, scaled into dstRect.
            canvas.drawBitmap(crossBitmap, null, dstRect, null);
        }

        if (showOnlyTaget) return;

        // Created on the first grid draw and reused afterwards.
        if (gridPaint == null) {
            gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setColor(Color.parseColor("#0a0a0a"));
            gridPaint.setStrokeWidth(2);
        }

        // This loop steps left from the cell's left edge and the next loop steps right, so the
        // line at startX is drawn twice. With the example sizes, x takes the values 400, 200 and
        // 0, then 400, 600, 800 and 1000.
        for (int x = startX; x >= 0; x -= squareSize) {
            canvas.drawLine(x, 0, x, screenHeight, gridPaint);
        }
        for (int x = startX; x <= screenWidth; x += squareSize) {
            canvas.drawLine(x, 0, x, screenHeight, gridPaint);
        }

        // Horizontal lines follow the same scheme: with the example sizes, y takes the values 650,
        // 450, 250 and 50, then 650, 850 and so on up to 1450.
        for (int y = startY; y >= 0; y -= squareSize) {
            canvas.drawLine(0, y, screenWidth, y, gridPaint);
        }
        for (int y = startY; y <= screenHeight; y += squareSize) {
            canvas.drawLine(0, y, screenWidth, y, gridPaint);
        }
    }

    public void showGrid(boolean showGrid) {
        showOnlyTaget = !showGrid;
        invalidate();
    }

    public void showin3D(boolean is3D) {
        this.showIn3D = is3D;
        invalidate();
    }

    public void toggleShowOnlyTarget() {
        this.showOnlyTaget = !showOnlyTaget;
        invalidate();
    }
}
