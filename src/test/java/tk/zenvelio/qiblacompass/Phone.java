/*
 * Static helpers that play the device through Robolectric's shadows of the app's LocationManager
 * and SensorManager. Tests call grantLocation, provider and addSensors before building Main, then
 * lieFlat to push sensor events to whatever listeners the compass screen registered. The rest is
 * geometry for the assertions: endAngle reads the rotation at which a view's animation ends,
 * bearingToKaaba gives the great-circle initial bearing, and turn compares two angles modulo 360.
 */
package tk.zenvelio.qiblacompass;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The phone's part: location permission, a location provider and two sensors. */
class Phone {
    /**
     * One shared instance per type, so events built on it in lieFlat reach the listeners
     * registered for that sensor after addSensors.
     */
    static final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    static final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Turns a location provider on or off and gives it a last known fix at (lat, lng), or none. */
    static void provider(String provider, boolean enabled, double... latLng) {
        shadowOf(locationManager()).setProviderEnabled(provider, enabled);
        // Only the first two varargs are read; giving none sets a null last fix, which also clears
        // a fix set earlier.
        shadowOf(locationManager()).setLastKnownLocation(provider, latLng.length == 0 ? null : fix(provider, latLng[0], latLng[1]));
    }

    static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    static SensorManager sensorManager() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    static void addSensors() {
        shadowOf(sensorManager()).addSensor(accelerometer);
        shadowOf(sensorManager()).addSensor(magnetometer);
    }

    /** Feeds readings of a phone lying flat with its top towards heading degrees. */
    static void lieFlat(double heading, int readings) {
        double h = Math.toRadians(heading);
        float[] gravity = {0f, 0f, 9.81f};
        // A horizontal field of 22 pointing north in phone axes plus a vertical part of -42, with
        // gravity on +z for a face-up phone: heading 0 gives (0, 22, -42) and heading 90 gives
        // (-22, 0, -42).
        float[] field = {(float) (-22 * Math.sin(h)), (float) (22 * Math.cos(h)), -42f};
        for (int i = 0; i < readings; i++) {
            // Each round sends the accelerometer reading before the magnetometer one.
            shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
            shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, field).build());
        }
    }

    /** The angle at which the view's animation ends, in (-180, 180]. */
    static double endAngle(View view) {
        Animation animation = view.getAnimation();
        Transformation t = new Transformation();
        long now = SystemClock.uptimeMillis();
        // The first call fixes the start time at now; the second, one duration later, yields the
        // final transformation.
        animation.getTransformation(now, t);
        animation.getTransformation(now + animation.getDuration(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // For a rotation the matrix holds the sine at MSKEW_Y and the cosine at MSCALE_X, so atan2
        // recovers the angle; 90 degrees gives sine 1, cosine 0 and so 90.
        return Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    /** The initial bearing from (lat, lng) to the Kaaba, in [0, 360). */
    static double bearingToKaaba(double lat, double lng) {
        // 21.4225 and 39.8262 are the target's latitude and longitude in degrees; dl is the
        // longitude difference.
        double f1 = Math.toRadians(lat), f2 = Math.toRadians(21.4225), dl = Math.toRadians(39.8262 - lng);
        double y = Math.sin(dl) * Math.cos(f2);
        double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        // atan2 gives (-180, 180]; adding 360 and taking % 360 maps, say, -60 to 300.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** The difference a - b folded into (-180, 180]. */
    static double turn(double a, double b) {
        // Java's % keeps the sign of a - b, hence the extra + 360 and % 360: turn(10, 350) gives
        // -340 % 360 = -340, then 20; turn(350, 10) gives 340, folded to -20.
        double d = ((a - b) % 360 + 360) % 360;
        return d > 180 ? d - 360 : d;
    }
}
