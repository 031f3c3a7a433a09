// Stand-in for the AppCoins billing SDK's wallet helper: logs the context it is handed.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;
import android.util.Log;

public class WalletUtils {
    public static void setContext(Context context) {
        Log.i("AppCoins", "wallet context " + context.getPackageName());
    }
}
