package com.dordevex.smarttools.nova.waypointes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dordevex.smarttools.nova.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CompassTest extends WayPointsBase {

    private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);

    private void heading(float[] gravity, float[] field) {
        // the compass smooths its readings, so it takes a steady stream of them
        for (int i = 0; i < 300; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(gravity).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(field).build());
        }
        idle(300);
    }

    /** The angle a view's animation leaves it at. */
    static float rotation(View view) {
        Animation animation = view.getAnimation();
        // An animation must be initialized before getTransformation. The 100 by 100 sizes only
        // place the pivot, which changes the translation and not the angle read below.
        animation.initialize(100, 100, 100, 100);
        Transformation transformation = new Transformation();
        // The first call starts the clock at time 0. The call 100000 ms later is taken to be past
        // the animation's end, so it yields the resting angle.
        animation.getTransformation(0, transformation);
        animation.getTransformation(100000, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // atan2 of the rotation's sine and cosine gives degrees in -180..180. For example, MSKEW_Y
        // = -1 and MSCALE_X = 0 give -90.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    private void openWithSensors() {
        // The sensors are added before the app opens, so they already exist when it looks them up.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        openPastIntro();
    }

    @Test
    public void roseTurnsAgainstTheHeadingAndToTrueNorthWhenChosen() {
        openWithSensors();
        tab(R.id.nav_navigate_id);
        fix(47.6, -122.3, 0, 5);
        View rose = activity.findViewById(R.id.navigateCompassImg);
        // lying flat, facing east: north is on the phone's left
        heading(new float[]{0, 0, 9.81f}, new float[]{-20, 0, -40});
        // Facing east is a 90° heading, and the rose turns the opposite way.
        assertEquals(-90, rotation(rose), 0.5);
        tab(R.id.nav_settings_id);
        click(R.id.settingsTrueNorth);
        tab(R.id.nav_navigate_id);
        heading(new float[]{0, 0, 9.81f}, new float[]{-20, 0, -40});
        // Declination changes over time, so the expected value is computed at the moment the test
        // runs.
        float declination = new GeomagneticField(47.6f, -122.3f, 0, System.currentTimeMillis()).getDeclination();
        // The true heading is the magnetic heading plus the declination, and the rose turns
        // against it.
        assertEquals(-90 - declination, rotation(rose), 0.5);
    }

    @Test
    public void arrowPointsToTheWayPointAgainstTheHeading() {
        openWithSensors();
        fix(48.8583701, 2.2944813, 0, 5);
        addMarkHere("Tower");
        fix(48.8606111, 2.337644, 0, 5);
        tab(R.id.nav_way_points_id);
        rows().get(0).findViewById(R.id.wayPointCellNavigate).performClick();
        idle(1000);
        heading(new float[]{0, 0, 9.81f}, new float[]{-20, 0, -40});
        Location here = new Location("");
        here.setLatitude(48.860611);
        here.setLongitude(2.337644);
        Location tower = new Location("");
        tower.setLatitude(48.85837);
        tower.setLongitude(2.294481);
        // the bearing counts clockwise from north
        float pinAngle = (here.bearingTo(tower) + 360) % 360;
        // From here the tower lies west and a little south, at about 265°. With the 90° heading
        // taken off, the arrow sits near 175°, inside atan2's range.
        assertEquals(pinAngle - 90, rotation(activity.findViewById(R.id.navigateArrowImg)), 0.5);
    }
}
