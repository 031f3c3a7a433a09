// Stand-in for Google Play services' AdView, which no registry here serves: a plain view that
// logs each ad request it is handed and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Only logs; the real loadAd fetches an ad.
        Log.i("AdView", "loadAd " + request);
    }
}
