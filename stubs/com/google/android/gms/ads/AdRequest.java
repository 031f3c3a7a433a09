// Stand-in for Google Play services' AdRequest: an empty request that AdView logs.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
