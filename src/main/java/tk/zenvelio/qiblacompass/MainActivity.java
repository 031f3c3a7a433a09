/*
 * Shows a compass dial and a qibla pointer that turn with the device. onCreateView builds a
 * compass over the accelerometer and magnetometer, then looks for a location. findLocation takes
 * the last known network fix, else the GPS fix, else it registers locationListener; each fix is
 * stored in compass.location before followCompass subscribes to compass callbacks that animate
 * both images. onStart and onResume start the sensors, onPause and onStop stop them, and onPause
 * also removes location updates, so onResume must look them up again. onActivityCreated keeps the
 * screen on, sets up the analytics tracker and loads an ad unless the "pro" preference is true.
 */
package tk.zenvelio.qiblacompass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MainActivity extends Fragment {
    /**
     * Filled in onCreateView; an ad is loaded into it only when pro is false.
     */
    AdView adView;
    private compass compass;
    private ImageView image;
    private ImageView imageQ;
    private Tracker mTracker;
    Location location;
    SharedPreferences prefs;
    boolean pro;
    // Set once this screen has asked for location to be turned on.
    boolean asked;
    /**
     * Degrees cut to whole numbers by an int cast, which truncates toward zero: 21.9 becomes 21
     * and -0.7 becomes 0.
     */
    int lat;
    int lng;
    int alt;
    ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_main, container, false);

        adView = v.findViewById(R.id.adView);


        // our compass image
        image = v.findViewById(R.id.main_iv);
        imageQ = v.findViewById(R.id.main_iv2);

        // compass
        compass = new compass(getContext());

        findLocationIfPermitted();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is set on the host window, so the screen does not dim while the user follows
        // the dial.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Obtain the shared Tracker instance.
        analytics application = (analytics) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Read once here, so a later change to the preference only affects ad loading when the
        // fragment is set up again.
        pro = prefs.getBoolean("pro", false);
        AdRequest adRequest = new AdRequest.Builder()
            .build();
            if (!pro) {
                adView.loadAd(adRequest);
            }
        getContext().getSharedPreferences(
                "QCP", Context.MODE_PRIVATE);
    }

    /**
     * Called from onCreateView; onResume repeats the same version and permission check inline
     * before calling findLocation.
     */
    public void findLocationIfPermitted() {
        Log.wtf("HERE: mmmming", "WTF");
        // From API 23 on, location is read only when Main.hasPermission is set. Below that it is read
        // unconditionally.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) // Marshmallow
        {
            if (Main.hasPermission) {
                findLocation();
            }
        } else {
            findLocation();

        }
    }

    // Acquire a reference to the system Location Manager
    private void findLocation() {
        Log.wtf("HERE: finding...", "WTF");
        // Network is tried before GPS: GPS is consulted only when the network provider is off, and
        // nothing is read when both are off.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Register the listener with the Location Manager to receive location updates
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.wtf("HERE: ooooopps", "WTF");
            // onCreateView and every onResume look up the location; the toast and settings come once.
            if (asked) return;
            asked = true;
            Toast.makeText(getContext(), getResources().getString(R.string.please), Toast.LENGTH_LONG).show();
            // The handler posts to the looper of the calling thread, and location settings open
            // 1000 ms after the toast.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Nothing opens once the user has left this screen within that second.
                    if (!isAdded()) return;
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getContext().startActivity(intent);
                }
            }, 1000);

        } else {
            Log.wtf("HERE: ahaaaa", "WTF");
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Log.wtf("HERE: network", "WTF");

                // The cached fix can be null, for example right after the provider is switched on;
                // then updates are requested instead, and followCompass waits for the first one.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    Log.wtf("HERE: more", "WTF");
                    lat = (int) location.getLatitude();
                    lng = (int) location.getLongitude();
                    alt = (int) location.getAltitude();
                    compass.location = location;
                    followCompass();
                } else {
                    Log.wtf("HERE: request", "WTF");
                    // Updates come at most every 60000 ms or 100 m and are delivered to
                    // locationListener, which continues with followCompass.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, locationListener);
                }

            } else {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    Log.wtf("HERE: gps", "WTF");
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (location != null) {
                        lat = (int) location.getLatitude();
                        lng = (int) location.getLongitude();
                        alt = (int) location.getAltitude();
                        compass.location = location;
                        followCompass();
                    } else {
                        // Same 60000 ms and 100 m limits as the network request, with the same
                        // listener.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 100, locationListener);
                    }


                }
            }
        }

    }

    /**
     * A single final instance, so removeUpdates in onPause unregisters exactly the object that
     * either branch passed to requestLocationUpdates.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loca) {
            lat = (int) loca.getLatitude();
            lng = (int) loca.getLongitude();
            alt = (int) loca.getAltitude();
            // progress may be null, so it is checked before being dismissed.
            if (progress != null) {
                progress.dismiss();
            }

            // compass.location must be set before followCompass so the next sensor event computes a
            // bearing from this fix.
            location = loca;
            compass.location = location;
            Log.wtf("HERE: onLocChanged", "WTF");
            followCompass();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.wtf("HERE: status??", "WTF");

        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.wtf("HERE: provv??", "WTF");

        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.wtf("HERE: diss??", "WTF");
        }
    };

    /**
     * Subscribes to compass; from then on each sensor event drives two rotations, one for the dial
     * image and one for the qibla image.
     */
    private void followCompass() {


        Log.wtf("HERE: part222222", "WTF");

        compass.setListener(new SensorChangedListener() {

            @Override
            public void onSensorChanged(float from, float to, float qiblaFrom, float qiblaTo) {
                // build animation

                Log.wtf("PROB", "OK");
                // from and to arrive negated: a heading moving from 10 to 15 degrees turns the
                // dial from -10 to -15, so north on the image keeps pointing north. Both pivots
                // are 0.5 of the view's own size, which is its centre.
                Animation ani = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                );

                ani.setDuration(400);
                ani.setRepeatCount(0);
                // Keeps the image at the end angle. Without it the view would snap back to 0
                // degrees after each 400 ms turn, while the next animation starts from the
                // previous end value.
                ani.setFillAfter(true);

                image.startAnimation(ani);


                // Qibla angles pass through unchanged, because compass already subtracts the
                // heading when it computes them.
                Animation aniQ = new RotateAnimation(qiblaFrom, qiblaTo, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                );

                aniQ.setDuration(400);
                aniQ.setRepeatCount(0);
                aniQ.setFillAfter(true);

                imageQ.startAnimation(aniQ);
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Sensors are registered whenever the fragment becomes visible; onResume calls start as
        // well.
        compass.start();
    }


    @Override
    public void onPause() {
        super.onPause();

        // onPause and onStop both stop the sensors, so they are released as soon as the fragment
        // is no longer in front. Location updates stop too; onResume finds the location again.
        compass.stop();
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The location is searched again on every resume, because onPause removed the updates.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) // Marshmallow
        {
            if (Main.hasPermission) {
                findLocation();
            }
        } else {
            findLocation();

        }


        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // A screen view named Compass is sent on each resume, not only on the first.
        mTracker.setScreenName("Compass");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        compass.start();


    }


    @Override
    public void onStop() {
        super.onStop();

        compass.stop();
    }


}
