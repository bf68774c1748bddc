/*
 * Draws a thirds grid over the camera area, or nothing while the show-only-target flag is set.
 * onDraw derives the cell size from the measured size and walks lines outward from the center
 * cell. The setter and the toggle both flip the flag and call invalidate, so the next draw
 * reflects the change.
 */
package com.dordevex.smarttools.nova.gpscamera.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraGridView extends View {
	private Paint gridPaint;
	/**
	 * When true, onDraw returns before drawing any line, which leaves the view blank.
	 */
	private boolean showOnlyTaget = false;

	public CameraGridView(Context context) {
		super(context);
		init();
	}

	public CameraGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public CameraGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.parseColor("#bfbfbf"));
		gridPaint.setStrokeWidth(2);
	}

	public boolean getShowOnlyTarget() {
		return showOnlyTaget;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int stepX, stepY;
		int W = getMeasuredWidth();
		int H = getMeasuredHeight();
		// A zero width or height, as before the first layout, skips drawing entirely.
		if (W > 0 && H > 0) {
			stepX = W / 3;
			stepY = H / 3;
			// ox and oy are the left and top edges of the center cell. For W = 900, stepX = 300
			// and ox = 300, so the left loop draws at 300 and 0 and the right loop draws at 300,
			// 600 and 900.
			int ox = (W - stepX) / 2, ox2 = ox;
			int oy = (H - stepY) / 2, oy2 = oy;

			if (showOnlyTaget) {
				return;
			}

			while (ox >= 0) {
				// draw vertical line, moving left from the center cell
				canvas.drawLine(ox, 0, ox, H, gridPaint);
				ox -= stepX;
			}
			while (ox2 <= W) {
				// draw vertical line, moving right from the center cell
				canvas.drawLine(ox2, 0, ox2, H, gridPaint);
				ox2 += stepX;
			}
			while (oy >= 0) {
				// draw horizontal line, moving up from the center cell
				canvas.drawLine(0, oy, W, oy, gridPaint);
				oy -= stepY;
			}
			while (oy2 <= H) {
				canvas.drawLine(0, oy2, W, oy2, gridPaint);
				oy2 += stepY;
			}
		}
	}

	public void setShowOnlyTarget(boolean showOnlyTarget) {
		showOnlyTaget = showOnlyTarget;
		// invalidate schedules a redraw, so the grid appears or disappears at once.
		invalidate();
	}

	public void toggleShowOnlyTarget() {
		showOnlyTaget = !showOnlyTaget;
		invalidate();
	}
}
