package com.dordevex.smarttools.nova.gpslocations.utilities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * {@link Compass} Provides access to the orientation sensors on the device.
 * Allows you to start listening for those events and updates the attached arrow and text views with the heading.
 */
public class Compass  implements  SensorEventListener{

    private ImageView arrowImageView;
    private TextView azimuthTextView;

    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];
    private float azimuth = 0f;
    private float currentAzimuth = 0f;

    private Sensor magneticSensor,accelerometer;
    private SensorManager sensorManager;
    private CompassListener listener;

    /** Told each new heading, in degrees clockwise from magnetic north, on the main thread. */
    public interface CompassListener {
        void onNewAzimuth(float azimuth);
    }

    /**
     * Constructor
     * @param context is the context that this instance will work in.
     */
    public Compass(Context context) {

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * Adjust the arrow to point at the new heading when it changes
     */
    private void adjustArrow() {
        if (arrowImageView == null) {
            return;
        }

        // Angles are negated because the arrow must turn opposite to the device heading to keep
        // pointing north; the rotation pivots on the view's centre.
        Animation animation = new RotateAnimation(-currentAzimuth, -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        // Stored before the animation starts so the next rotation begins from where this one ends,
        // avoiding a visible jump back.
        currentAzimuth = azimuth;
        animation.setDuration(500);
        animation.setRepeatCount(0);
        // Keeps the arrow at its final angle after the 500 ms animation; without it the view snaps
        // back to its unrotated pose.
        animation.setFillAfter(true);
        arrowImageView.startAnimation(animation);
    }

    /**
     * Adjust the text the shows the current azimuth
     */
    private void adjustText() {
        if (azimuthTextView != null){
            // The cast truncates rather than rounds, so 359.9 shows as 359 degrees.
            azimuthTextView.setText(String.format("%d\u00b0", (int)azimuth));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor,int acc){}

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Accelerometer and magnetometer events share the filter arrays and azimuth fields, so
        // updates are serialised on this instance.
        synchronized (this){
            // Low-Pass Filter to filter out any spike values
            final float alpha = 0.97f;

            // Check for the accelerometer
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
                // Low-Pass Filter to filter out any spike values
                mGravity[0] = alpha * mGravity[0] + (1 - alpha) * event.values[0];
                // Each reading moves the filtered value only 3% toward the new sample; from a zero
                // start a steady 9.8 reaches about 0.29 after one event, so early headings lag.
                mGravity[1] = alpha * mGravity[1] + (1 - alpha) * event.values[1];
                mGravity[2] = alpha * mGravity[2] + (1 - alpha) * event.values[2];

            }else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
                // Low-Pass Filter to filter out any spike values
                mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha) * event.values[0];
                mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha) * event.values[1];
                mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha) * event.values[2];
            }

            // Get the new orientation information
            float rotate[] = new float[9];
            float orientation[] = new float[3];

            // Returns false until the filtered vectors give a usable rotation, such as while both
            // are still near zero, so no heading is shown in that case.
            if (SensorManager.getRotationMatrix(rotate,new float[9],mGravity,mGeomagnetic)){
                SensorManager.getOrientation(rotate,orientation);

                // Azimuth from getOrientation is in radians, from -pi to pi.
                azimuth = (float)Math.toDegrees(orientation[0]);
                // Maps -180..180 onto 0..360; for example -90 gives 270 and 90 stays 90.
                azimuth = (azimuth+360) % 360;

                // Adjust the arrow and text info
                adjustArrow();
                adjustText();
                if (listener != null) {
                    listener.onNewAzimuth(azimuth);
                }
            }
        }
    }

    /**
     * Set the arrow image view so that it can be updated with new heading values
     * @param arrowImageView is the ImageView for the image of the compass arrow
     */
    public void setArrowImageView(ImageView arrowImageView){
        this.arrowImageView = arrowImageView;
    }

    /**
     * Set the text view so that the heading can be updated with new azimuth values
     * @param azimuthTextView is the TextView for showing the current azimuth number
     */
    public void setAzimuthTextView(TextView azimuthTextView){
        this.azimuthTextView = azimuthTextView;
    }

    public void setListener(CompassListener listener) {
        this.listener = listener;
    }

    /**
     * Start listening to the orientation sensor for changes
     */
    public void start(){
        // Both sensors are needed because the rotation matrix combines gravity and the geomagnetic
        // field; if a sensor is absent, the heading never updates.
        sensorManager.registerListener(this,accelerometer,SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this,magneticSensor,SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Stop listening to the orientation sensor for changes
     */
    public void stop(){
        // Removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
    }
}
