/*
 * Drives the compass class directly with built SensorEvents, skipping the sensor manager, and
 * records every listener call as its four angles (from, to, qiblaFrom, qiblaTo). One test shows
 * that no call happens until both sensors have reported. The other sets a location and checks that
 * each call starts where the previous one ended, and that the last call ends at minus the heading
 * and at bearing minus heading.
 */
package tk.zenvelio.qiblacompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

/** The rules under the compass screen: when listeners are called, and with what. */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {
    // A phone lying flat with its top to the west (heading 270).
    static final float[] GRAVITY = {0f, 0f, 9.81f}, FIELD_WEST = {22f, 0f, -42f};

    private final List<float[]> calls = new ArrayList<float[]>();
    private compass compass;

    @Before
    public void create() {
        Phone.addSensors();
        compass = new compass(Phone.app());
        compass.setListener((from, to, qiblaFrom, qiblaTo) -> calls.add(new float[]{from, to, qiblaFrom, qiblaTo}));
    }

    private void read(Sensor sensor, float[] values, int readings) {
        for (int i = 0; i < readings; i++) {
            compass.onSensorChanged(SensorEventBuilder.newBuilder(sensor, values).build());
        }
    }

    @Test
    public void noListenerIsCalledUntilBothSensorsHaveGivenReadings() {
        read(Phone.accelerometer, GRAVITY, 10);
        assertTrue(calls.isEmpty());
        // Ten accelerometer readings alone give nothing; the first magnetometer reading gives
        // exactly one call.
        read(Phone.magnetometer, FIELD_WEST, 1);
        assertEquals(1, calls.size());
    }

    @Test
    public void listenersGetPreviousAndNewNegatedHeadingAndBearing() {
        // The location is set on the field directly, bypassing the location providers.
        compass.location = Phone.fix(LocationManager.NETWORK_PROVIDER, 48.8566, 2.3522);
        read(Phone.accelerometer, GRAVITY, 10);
        // FIELD_WEST is what Phone.lieFlat gives for heading 270: x = -22·sin 270° = 22, y =
        // 22·cos 270° = 0.
        read(Phone.magnetometer, FIELD_WEST, 3);

        for (int i = 1; i < calls.size(); i++) {
            assertEquals(calls.get(i - 1)[1], calls.get(i)[0], 0f);
            assertEquals(calls.get(i - 1)[3], calls.get(i)[2], 0f);
        }
        float[] last = calls.get(calls.size() - 1);
        // The heading is kept in [0, 360): west is 270, not -90.
        assertEquals(270, -last[1], 0.01);
        assertEquals(Phone.bearingToKaaba(48.8566, 2.3522) - 270, last[3], 0.01);
    }
}
