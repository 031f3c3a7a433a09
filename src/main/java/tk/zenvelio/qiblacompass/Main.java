/*
 * Starts the app: on API 23 and up it checks the fine location permission and, if it is missing,
 * asks for both location permissions; then it applies the saved colour theme, inflates the tab
 * layout and puts a fresh compass screen in the container. The two tab buttons swap the
 * container's fragment. The permission callback updates the static hasPermission that the compass
 * screen reads. Permission, theme and inflation happen in that order on every creation.
 */
package tk.zenvelio.qiblacompass;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * The launcher: holds the compass screen and the More screen, and asks for the location
 * permission that the compass screen needs.
 */
public class Main extends FragmentActivity {
    // Whether the location permission is granted; MainActivity reads it before it finds the location.
    static boolean hasPermission;
    // The colour themes in the order of the More screen's colour buttons.
    private static final int[] STYLES = {R.style.tangusten, R.style.gold, R.style.purple, R.style.blue, R.style.green, R.style.red};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permissions start at API 23, the first level above LOLLIPOP_MR1, so older levels
        // skip both the check and the request.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) // Marshmallow
        {
            hasPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                // Request code 1; onRequestPermissionsResult ignores the code and reads only the
                // first result, which is ACCESS_FINE_LOCATION by this array's order.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
        // The colour chosen on the More screen styles the screens from their first inflation on.
        int color = PreferenceManager.getDefaultSharedPreferences(this).getInt("color", 0);
        // A stored index outside STYLES, such as a negative one, leaves the manifest theme in
        // place; force true lets the chosen style override attributes that theme already sets.
        if (color >= 0 && color < STYLES.length) {
            getTheme().applyStyle(STYLES[color], true);
        }
        setContentView(R.layout.main);
        // On recreation, as after a colour change, the fragment manager restores the screen that
        // was shown, so the More screen stays up.
        if (savedInstanceState == null) {
            show(new MainActivity());
        }

        findViewById(R.id.tab_compass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new MainActivity());
            }
        });
        findViewById(R.id.tab_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(More.newInstance("", ""));
            }
        });
    }

    private void show(Fragment screen) {
        // replace drops whatever screen is in the container; commit runs later on the main looper,
        // which is why the tests idle it after a tab tap.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The compass screen's onResume, which follows, finds the location once this is set.
        hasPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
