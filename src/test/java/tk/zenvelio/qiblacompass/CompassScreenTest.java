/*
 * Drives Main under Robolectric the way a phone would. Each test first sets the permission,
 * location providers and last fixes through Phone, builds Main with setup (create, start, resume),
 * then feeds flat-lying sensor readings and checks the end angles of the needle and dial
 * animations. Other checks read the shadow LocationManager's update requests, toasts and started
 * intents, and the log lines written by the AdView and Tracker stubs.
 */
package tk.zenvelio.qiblacompass;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The compass screen's jobs, from Main, with the phone's part played as in Launch. */
@RunWith(RobolectricTestRunner.class)
public class CompassScreenTest {
    /**
     * Latitude and longitude in degrees, and the heading in degrees clockwise from north that
     * Phone.lieFlat gives the phone's top.
     */
    static final double LAT = 40.7128, LNG = -74.0060, HEADING = 30;

    @Before
    public void phone() {
        // Both sensors are added before any Main is built, so the compass screen can find them
        // when it starts.
        Phone.addSensors();
    }

    private View needle(ActivityController<Main> main) {
        return main.get().findViewById(R.id.main_iv2);
    }

    /**
     * Expects the needle to end at bearing minus heading and the dial at minus heading, compared
     * through Phone.turn so that 359 and -1 count as equal; with heading 30 and a bearing of 100
     * the needle ends at 70 and the dial at -30.
     */
    private void assertNeedleToKaaba(ActivityController<Main> main) {
        Phone.lieFlat(HEADING, 30);
        assertEquals(0, Phone.turn(Phone.endAngle(needle(main)), Phone.bearingToKaaba(LAT, LNG) - HEADING), 0.01);
        assertEquals(0, Phone.turn(Phone.endAngle(main.get().findViewById(R.id.main_iv)), -HEADING), 0.01);
    }

    @Test
    public void needlePointsToTheKaabaAndDialTurnsWithThePhone() {
        Phone.grantLocation();
        Phone.provider(NETWORK_PROVIDER, true, LAT, LNG);

        assertNeedleToKaaba(Robolectric.buildActivity(Main.class).setup());
    }

    @Test
    public void withoutPermissionMainAsksAndTheLocationIsFoundOnceGranted() {
        Phone.provider(NETWORK_PROVIDER, true, LAT, LNG);
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        Phone.lieFlat(HEADING, 30);
        // Without the permission no fix is sought, so the needle has no animation even though the
        // provider holds a fix.
        assertNull(needle(main).getAnimation());
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        assertArrayEquals(asked, shadowOf(main.get()).getLastRequestedPermission().requestedPermissions);

        // Granting in the shadow does not touch Main.hasPermission; only the callback does. It is
        // delivered between pause and resume, as when the permission dialog covers the activity,
        // so the resume finds the location.
        Phone.grantLocation();
        main.pause();
        main.get().onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        main.resume();
        assertNeedleToKaaba(main);
    }

    @Test
    public void gpsIsUsedOnlyWhenTheNetworkProviderIsOff() {
        Phone.grantLocation();
        Phone.provider(NETWORK_PROVIDER, false);
        Phone.provider(GPS_PROVIDER, true, LAT, LNG);
        assertNeedleToKaaba(Robolectric.buildActivity(Main.class).setup());

        // Enabling the network provider with no coordinates also clears its last fix; GPS still
        // holds one, yet the needle stays still and GPS gets no update request.
        Phone.provider(NETWORK_PROVIDER, true);
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        Phone.lieFlat(HEADING, 30);
        assertNull(needle(main).getAnimation());
        assertTrue(shadowOf(Phone.locationManager()).getLocationRequests(GPS_PROVIDER).isEmpty());
    }

    @Test
    public void withNoLastFixUpdatesAreRequestedAndAFixTurnsTheNeedle() {
        Phone.grantLocation();
        Phone.provider(NETWORK_PROVIDER, true);
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        // With no last known fix the screen requests network updates instead.
        assertFalse(shadowOf(Phone.locationManager()).getLocationRequests(NETWORK_PROVIDER).isEmpty());

        shadowOf(Phone.locationManager()).simulateLocation(Phone.fix(NETWORK_PROVIDER, LAT, LNG));
        // The simulated fix is delivered through the main looper, so the looper is idled before
        // the needle is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNeedleToKaaba(main);

        main.pause();
        // Pausing removes the update request, and resuming with still no last fix registers it
        // again.
        assertTrue(shadowOf(Phone.locationManager()).getLocationRequests(NETWORK_PROVIDER).isEmpty());
        Phone.provider(NETWORK_PROVIDER, true);
        main.resume();
        assertFalse(shadowOf(Phone.locationManager()).getLocationRequests(NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void withBothProvidersOffItAsksForLocationThenOpensItsSettings() {
        Phone.grantLocation();
        Phone.provider(NETWORK_PROVIDER, false);
        Phone.provider(GPS_PROVIDER, false);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();

        // The toast shows at once, while the settings screen opens only after a delay that fits
        // within the 1000 ms idled next.
        assertEquals(main.getString(R.string.please), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // A pause and resume of the same activity adds no second toast and no second settings
        // start.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A fresh Main left for the More tab before the delay ends never opens the settings, so
        // leaving the compass screen cancels the pending start.
        main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.tab_more).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anAdIsRequestedOnlyWithoutPro() {
        Robolectric.buildActivity(Main.class).setup();
        // The AdView stub logs one line per loadAd; with pro set, a second Main adds none, so the
        // count stays 1.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());

        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("pro", true).commit();
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
    }

    @Test
    public void theCompassScreenViewReachesTheTrackerOnResume() {
        Robolectric.buildActivity(Main.class).setup().pause().resume();
        // The Tracker stub logs "screenview Compass" for each screen view, and setup's resume plus
        // the extra one make two.
        assertEquals(2, ShadowLog.getLogsForTag("Tracker").stream().filter(log -> log.msg.equals("screenview Compass")).count());
    }
}
