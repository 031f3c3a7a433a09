/*
 * Application class that starts the POA flow through Utils on creation, gives WalletUtils the
 * application context, and builds one shared analytics tracker on demand.
 */
package tk.zenvelio.qiblacompass;

import android.app.Application;

import com.appcoins.migrator.Utils;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class analytics extends Application {
    private Tracker mTracker;

    /**
     * Synchronized so that concurrent first calls create a single tracker from R.xml.analytics.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.analytics);

        }
        return mTracker;
    }

    public void launchPOA() {
        Utils.startPOA(this, getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        launchPOA();
        setApplicationContextSDK();
    }

    public void setApplicationContextSDK() {
        WalletUtils.setContext(getApplicationContext());
    }


}
