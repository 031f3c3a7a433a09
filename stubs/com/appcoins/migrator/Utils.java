// Stand-in for the AppCoins SDK's proof-of-attention start: logs that it was started.
package com.appcoins.migrator;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class Utils {
    public static void startPOA(Application application, Context context) {
        Log.i("AppCoins", "startPOA " + application.getPackageName());
    }
}
