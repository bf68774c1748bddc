/*
 * Scrolls a bitmap sideways inside an ImageView and wraps it around so the strip looks endless.
 * Every constructor calls init, which decodes the image and turns drawing on. Each onDraw then
 * calls doDrawRunning, which shifts the offset by step and draws the bitmap plus a second copy
 * that fills the gap. The strip only moves when something else triggers a redraw, and setStep
 * controls how far it moves each time. The SurfaceHolder callbacks do nothing.
 */
package com.dordevex.smarttools.nova.compass.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.dordevex.smarttools.nova.R;

public class RollerView extends ImageView implements SurfaceHolder.Callback {
	private float moveX = 0;
	private float step = 0;
	private Bitmap background;
	
	public RollerView(Context context) {
		super(context);
		init();
	}

	public RollerView(Context context, AttributeSet set) {
		super(context, set);
		init();
	}

	public RollerView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		init();
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void init() {
		background = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.dc_roller_image);
		// Makes sure onDraw is called for this view.
		setWillNotDraw(false);
	}
	
	public void doDrawRunning(Canvas c) {
	    // Centres the bitmap vertically; y is negative when the bitmap is taller than the view.
	    int y = (this.getHeight() - background.getHeight()) / 2;
        // The offset grows by step on every draw, so the sign of step sets the direction of
        // movement.
        moveX += step;
        if (moveX >= 0) {
            // The second copy sits one bitmap width to the left. Example: width 300 and moveX 120
            // give secondCopyX -180, so the copies cover 120..420 and -180..120. At moveX 300,
            // secondCopyX is 0, so the offset resets to 0.
            float secondCopyX = moveX - background.getWidth();
            if (secondCopyX < 0) {
                c.drawBitmap(background, moveX, y, null);
                c.drawBitmap(background, secondCopyX, y, null);
            } else {
                moveX = 0;
                c.drawBitmap(background, moveX, y, null);
            }
        } else {
            // For a negative offset, the second copy sits to the right. Example: width 300 and
            // moveX -120 give secondCopyX 180. At -300 it reaches 0, so the offset resets.
            float secondCopyX = background.getWidth() - (-moveX);
            if (secondCopyX > 0) {
                c.drawBitmap(background, moveX, y, null);
                c.drawBitmap(background, secondCopyX, y, null);
            } else {
                moveX = 0;
                c.drawBitmap(background, moveX, y, null);
            }
        }
	}
	
	public float getStep() {
		return step;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		doDrawRunning(canvas);
	}

	@Override
	public boolean performClick() {
		return super.performClick(); 
	}
	
	public void setStep(float step) {
		this.step = step;
	}
}
