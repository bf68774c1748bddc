/*
 * Listens to the accelerometer and magnetic-field sensors and low-pass filters each into its own
 * vector. The readings drive two displays: an arrow rotated to the compass heading and a
 * bubble-level image whose margins follow the tilt. The constructor casts its context, so it must
 * be a StreetViewMainActivity. setArrowImageView and setLeveler attach the views, and a display
 * with no view is skipped. start registers both sensors at game rate; stop recentres the level
 * image and unregisters.
 */
package com.dordevex.smarttools.nova.streetview;

import android.app.ActionBar;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CompassMagnetic implements SensorEventListener {

    private StreetViewMainActivity context;
    private SensorManager sensorManager;
    private Sensor magneticSensor, gravitySensor;
    /**
     * Filtered readings that start at zero and converge over many events; updated only inside the
     * synchronized block of onSensorChanged.
     */
    private float[] mGravity = new float[3], mGeomagnetic = new float[3];
    /**
     * azimuth is the newest heading in degrees from 0 to 360; currentAzimuth is the heading last
     * animated to, so each rotation starts where the previous one ended.
     */
    private float azimuth = 0f, currentAzimuth = 0f;
    private ImageView imgLeveler, arrowImageView;
    private RelativeLayout.LayoutParams levelerParams;
    /**
     * relativeX and relativeY are the level image's resting margins; cordScale is pixels per unit
     * of acceleration, and cordLength bounds the image on both axes.
     */
    private float relativeX, relativeY, cordScale;
    private int cordLength;
    float top, left;

    public CompassMagnetic(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.context = (StreetViewMainActivity) context;
    }

    private void adjustArrow() {
        if (arrowImageView == null)
            return;

        // Angles are negated so the arrow turns against the device heading, pivoting on the image
        // centre: a heading change from 10 to 40 animates from -10 to -40 degrees.
        Animation an = new RotateAnimation(-currentAzimuth, -azimuth, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        currentAzimuth = azimuth;

        an.setDuration(500);
        an.setRepeatCount(0);
        // Keeps the final rotation once the 500 ms animation ends, instead of snapping back.
        an.setFillAfter(true);

        arrowImageView.startAnimation(an);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Exponential smoothing: each update keeps 97 percent of the old value and adds 3 percent
        // of the new reading, damping jitter at the cost of lag.
        final float alpha = 0.97f;
        synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity[0] = (alpha * mGravity[0] + (1 - alpha) * event.values[0]);
                mGravity[1] = (alpha * mGravity[1] + (1 - alpha) * event.values[1]);
                mGravity[2] = (alpha * mGravity[2] + (1 - alpha) * event.values[2]);
                if (imgLeveler != null) {
                    // Dead zone: tilt under 0.3 on an axis returns that axis to its resting
                    // margin.
                    if (Math.abs(mGravity[0]) < 0.3f) {
                        left = relativeX;
                    } else {
                        // Example: cordLength 200 gives cordScale 10, so a reading of 2 moves the
                        // image 20 px from relativeX, then it is clamped to stay within 0 and
                        // cordLength.
                        left = relativeX + mGravity[0] * cordScale;
                        if (left < 0.0f)
                            left = 0.0f;
                        if ((left + imgLeveler.getWidth()) > cordLength)
                            left = cordLength - imgLeveler.getWidth();
                    }

                    if (Math.abs(mGravity[1]) < 0.3f) {
                        top = relativeY;
                    } else {
                        // The y reading is negated before scaling, then clamped the same way as
                        // the horizontal margin.
                        top = relativeY + -mGravity[1] * cordScale;
                        if (top < 0.0f)
                            top = 0.0f;
                        if ((top + imgLeveler.getHeight()) > cordLength)
                            top = cordLength - imgLeveler.getHeight();
                    }
                    levelerParams.setMargins((int) left, (int) top, 0, 0);
                    imgLeveler.setLayoutParams(levelerParams);
                }
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic[0] = (alpha * mGeomagnetic[0] + (1 - alpha) * event.values[0]);
                mGeomagnetic[1] = (alpha * mGeomagnetic[1] + (1 - alpha) * event.values[1]);
                mGeomagnetic[2] = (alpha * mGeomagnetic[2] + (1 - alpha) * event.values[2]);
            }

            // Runs for either sensor type; getRotationMatrix returns false when the gravity vector
            // is too small, as with the zeroed arrays at start, and the heading is then left
            // unchanged.
            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                azimuth = (float) Math.toDegrees(orientation[0]);
                // getOrientation gives azimuth in radians from -pi to pi; after conversion it is
                // shifted into 0 to 360, so -90 becomes 270.
                azimuth = (azimuth + 360) % 360;
                adjustArrow();
            }
        }
    }

    public void resetImgLevelerPosition() {
        if (levelerParams == null || imgLeveler == null)
            return;
        RelativeLayout.LayoutParams layoutParamsBall = new RelativeLayout.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT
                , ActionBar.LayoutParams.WRAP_CONTENT);
        // Centres the image with fresh params; levelerParams keeps its own state, so the next tilt
        // update places the image by margins again.
        layoutParamsBall.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        imgLeveler.setLayoutParams(layoutParamsBall);
    }

    public void setArrowImageView(ImageView arrowImageView) {
        this.arrowImageView = arrowImageView;
    }

    /**
     * cordScale is cordLength / 20, so a reading of 10, about one g, moves the image half of
     * cordLength.
     */
    public void setLeveler(ImageView imgLeveler, int cordLength, float relativeX, float relativeY) {
        levelerParams = new RelativeLayout.LayoutParams
                (ActionBar.LayoutParams.WRAP_CONTENT
                        , ActionBar.LayoutParams.WRAP_CONTENT);
        this.cordLength = cordLength;
        this.imgLeveler = imgLeveler;
        cordScale = (cordLength / 20.0f);
        this.relativeX = relativeX;
        this.relativeY = relativeY;
    }

    public void start() {
        sensorManager.registerListener(this
                , this.gravitySensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this
                , this.magneticSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        // Recentres the level image, then stops all sensor callbacks for this listener.
        resetImgLevelerPosition();
        sensorManager.unregisterListener(this);
    }

}
