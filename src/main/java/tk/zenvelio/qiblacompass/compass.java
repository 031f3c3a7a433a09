/*
 * Turns accelerometer and magnetometer readings into a device heading and a qibla angle and pushes
 * both to registered listeners. start registers this object for both sensors at game rate, and
 * stop unregisters it. Each event smooths its sensor's vector and builds a rotation matrix from
 * both smoothed vectors. When that succeeds, it derives the azimuth and, if location is set, the
 * bearing to fixed target coordinates. Listeners get the previous and new value of each, and the
 * new values then become the previous ones.
 */
package tk.zenvelio.qiblacompass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class compass implements SensorEventListener {
    private static final String TAG = "compass: ";

    private SensorManager sensorManager;
    private Sensor
            gsensor,
            msensor;

    public Location location;

    /**
     * Low-pass filtered sensor vectors; both start at zero and approach the real readings over
     * many events.
     */
    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];
    private float azimuth = 0f;
    private float currentAzimuth = 0;
    private float qibla = 0;
    private float currentQibla = 0;

    private List<SensorChangedListener> listeners = new ArrayList<SensorChangedListener>();

    public compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setListener(SensorChangedListener l) {
        listeners.add(l);
    }

    public void start() {
        sensorManager.registerListener(this, gsensor,
                SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, msensor,
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Filter weight: each reading adds 3%. A steady 9.8 reading on an axis that starts at zero
        // gives 0.294 after one event and about 9.33 after a hundred.
        final float a = 0.97f;

        synchronized (this) {

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                mGravity[0] = a * mGravity[0] + (1 - a) * event.values[0];
                mGravity[1] = a * mGravity[1] + (1 - a) * event.values[1];
                mGravity[2] = a * mGravity[2] + (1 - a) * event.values[2];

            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic[0] = a * mGeomagnetic[0] + (1 - a) * event.values[0];
                mGeomagnetic[1] = a * mGeomagnetic[1] + (1 - a) * event.values[1];
                mGeomagnetic[2] = a * mGeomagnetic[2] + (1 - a) * event.values[2];
            }

            float R[] = new float[9];
            float I[] = new float[9];

            // Returns false when the vectors cannot give a rotation; the event then changes
            // neither angle, and no listener is called.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);

            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                azimuth = (float) Math.toDegrees(orientation[0]); // orientation
                // getOrientation gives radians from -pi to pi, so degrees fall from -180 to 180;
                // adding 360 and taking the remainder maps -90 to 270 and keeps 90 as 90.
                azimuth = (azimuth + 360) % 360;

                // Without a location, qibla keeps its last value, which is 0 at first.
                if (location != null)
                    qibla = getBearingBetweenLocations(location.getLatitude(), location.getLongitude(), 21.4225, 39.8262);


                for (SensorChangedListener l : listeners) {
                    // The previous and new headings are negated for the dial; the qibla values go
                    // through as they are.
                    l.onSensorChanged(-currentAzimuth, -azimuth, currentQibla, qibla);
                }

                currentAzimuth = azimuth;
                currentQibla = qibla;
            }
        }
    }

    /**
     * Initial great-circle bearing from the first point to the second, in degrees from north, with
     * the last heading subtracted. For 0,0 to 0,90: y = 1 and x = 0, so atan2 gives 90.
     */
    public float getBearingBetweenLocations(double lat1, double lon1, double lat2,
                                            double lon2) {
        double lat1Rad = Math.toRadians(lat1);
        double lat2Rad = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);

        double y = Math.sin(dLon) * Math.cos(lat2Rad);
        double x = Math.cos(lat1Rad) * Math.sin(lat2Rad) - Math.sin(lat1Rad)
                * Math.cos(lat2Rad) * Math.cos(dLon);

        float brng = ((float) Math.toDegrees(Math.atan2(y, x)) + 360) % 360;

        // Uses the azimuth from the previous event, because currentAzimuth is updated after this
        // call. The result is not normalised and can fall anywhere in (-360, 360).
        return -currentAzimuth+brng;

    }


}
