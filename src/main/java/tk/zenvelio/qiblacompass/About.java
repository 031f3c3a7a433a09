/*
 * Only inflates the about layout; without pro, More screen colour and upgrade taps open it.
 */
package tk.zenvelio.qiblacompass;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells users without pro that the colour themes come with pro.
 */
public class About extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
