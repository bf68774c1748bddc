/*
 * Turns accelerometer and magnetometer readings into a compass heading and, optionally, a
 * bubble-level position. Both sensor streams are smoothed into shared gravity and field vectors
 * under a lock. Every event from either sensor recomputes the azimuth, rotates the arrow view and
 * updates the heading text. Views are attached through the setters; start registers both sensors
 * and stop unregisters them.
 */
package com.dordevex.smarttools.nova.gpscamera.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class CompassMagnetic implements SensorEventListener {

	/**
	 * Low-pass filtered gravity vector, which also drives the leveler offsets.
	 */
	private float[] mGravity = new float[3];
	private float[] mGeomagnetic = new float[3];
	private SensorManager sensorManager;
	private ImageView arrowImageView = null;
	private TextView azimuthTextView = null;
	private Sensor gsensor;
	private Sensor msensor;
	private float azimuth = 0f;
	private float currentAzimuth = 0f; // azimuth the arrow was last rotated to
	private boolean showHeadingSymbols = true;

	
	private ImageView imgLeveler;
	/**
	 * Pixels moved per unit of filtered gravity, set to cordLength / 20.
	 */
	private float cordScale;
	/**
	 * relativeX and relativeY are the leveler's rest position, used inside the dead zone and as
	 * the base for offsets.
	 */
	private float relativeX;
	private float relativeY;
	private int cordLength;
	private RelativeLayout.LayoutParams lp;
	
	public CompassMagnetic(Context ctx) {
		sensorManager = (SensorManager) ctx
				.getSystemService(Context.SENSOR_SERVICE);

		gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	private void adjustArrow() {
		if (arrowImageView == null) {
			return;
		}

		// Both angles are negated so the arrow turns opposite to the heading, about its own
		// center.
		Animation animation = new RotateAnimation(-currentAzimuth, -azimuth,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		currentAzimuth = azimuth;

		animation.setDuration(500);
		animation.setRepeatCount(0);
		// Keeps the view at the end angle after the 500 ms animation finishes.
		animation.setFillAfter(true);

		arrowImageView.startAnimation(animation);
	}

	private void adjustText() {
		if (azimuthTextView != null) {
			if (showHeadingSymbols) {
				// The azimuth is truncated, so 45.9 shows as 45°, followed by what
				// UnitConverter.headingSymbol returns for that value.
				azimuthTextView.setText(String.format(Locale.US,
						"%d°%s", (int) azimuth,
						UnitConverter.headingSymbol((int) azimuth)));
			} else {
				azimuthTextView.setText(String.format(Locale.US,
						"%d°", (int) azimuth));
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {

		// Each new reading adds 3% to the smoothed value; starting from 0, a reading of 9.81
		// becomes about 0.29.
		final float alpha = 0.97f;
		// The filtered vectors are shared with the rotation-matrix step below, so updates and
		// reads happen under one lock.
		synchronized (this) {
			if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

				mGravity[0] = alpha * mGravity[0] + (1 - alpha)
						* sensorEvent.values[0];
				mGravity[1] = alpha * mGravity[1] + (1 - alpha)
						* sensorEvent.values[1];
				mGravity[2] = alpha * mGravity[2] + (1 - alpha)
						* sensorEvent.values[2];
				
				if(imgLeveler != null) {
				
					float newX = 0, newY = 0;
					// Dead zone: filtered tilt under 0.3 on an axis keeps the leveler at its rest
					// position on that axis.
					if(Math.abs(mGravity[0]) < 0.3f)
					{
						newX = relativeX;
					}
					else
					{
						// With cordLength 200, cordScale is 10, so gravity 2.0 moves the marker 20
						// px past relativeX. The result is clamped to 0 .. cordLength minus the
						// view width.
						float tmpX = relativeX + (cordScale * mGravity[0]);
		                newX = (tmpX >= 0f ? tmpX : 0f);
		                if((newX + imgLeveler.getWidth()) > cordLength) newX = cordLength - imgLeveler.getWidth();
					}
					
					if(Math.abs(mGravity[1]) < 0.3f)
					{
						newY = relativeY;
					}
					else
					{
						// The Y reading is negated, so the marker moves opposite to the raw axis
						// value, then is clamped as on X.
						float tmpY = relativeY + (cordScale * (-mGravity[1]));
		                newY = (tmpY >= 0f ? tmpY : 0f);
		                if((newY + imgLeveler.getHeight()) > cordLength) newY = cordLength - imgLeveler.getHeight();
					}
	
					// Only the left and top margins are set; they place the marker inside its
					// RelativeLayout.
					lp.setMargins((int)newX, (int)newY, 0, 0);
					imgLeveler.setLayoutParams(lp);
				
				}
			}

			if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

				mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha)
						* sensorEvent.values[0];
				mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha)
						* sensorEvent.values[1];
				mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha)
						* sensorEvent.values[2];

			}

			// Runs on every event from either sensor, using whatever smoothed values are current.
			float R[] = new float[9];
			float I[] = new float[9];
			boolean success = SensorManager.getRotationMatrix(R, I, mGravity,
					mGeomagnetic);
			// When getRotationMatrix cannot build a matrix, the azimuth and the views keep their
			// previous values.
			if (success) {
				float orientation[] = new float[3];
				SensorManager.getOrientation(R, orientation);

				// orientation[0] is in radians from -π to π, so this gives -180 to 180 degrees.
				azimuth = (float) Math.toDegrees(orientation[0]); // orientation
				// When true north is on and a field is available, the declination from the shared
				// GpsCameraAppManager instance is added.
				if (GpsCameraAppManager.getInstance().isTrueNorth
						&& GpsCameraAppManager.getInstance().geomagneticField != null) {
					azimuth += GpsCameraAppManager.getInstance().geomagneticField.getDeclination();
				}
				// Maps the result to 0..360; for example, -90 becomes 270, and 350 plus a 15°
				// declination becomes 5.
				azimuth = (azimuth + 360) % 360;

				adjustArrow();
				adjustText();
			}

		}

	}

	public void setArrowImageView(ImageView arrowImageView) {
		this.arrowImageView = arrowImageView;
	}

	public void setAzimuthTextView(TextView azimuthTextView) {
		this.azimuthTextView = azimuthTextView;
	}

	public void setAzimuthTextView(TextView azimuthTextView,
			boolean showHeadingSymbols) {
		this.azimuthTextView = azimuthTextView;
		this.showHeadingSymbols = showHeadingSymbols;
	}

	/**
	 * Must be called for the leveler to move. cordLength is the track length in pixels on both
	 * axes, and the marker is clamped inside it.
	 */
	public void setLeveler(ImageView leveler, int cordLength, float relativeX,
			float relativeY) {
		this.lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		this.cordLength = cordLength;
		this.imgLeveler = leveler;
		this.cordScale = (float) cordLength / 20f;
		this.relativeX = relativeX;
		this.relativeY = relativeY;
	}
	
	public void start() {

		// Both sensors use the same rate, and the heavy smoothing damps their frequent updates.
		sensorManager.registerListener(this, gsensor,
				SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this, msensor,
				SensorManager.SENSOR_DELAY_GAME);

	}

	public void stop() {
		// Unregisters this listener from every sensor it was registered for.
		sensorManager.unregisterListener(this);
	}

}
