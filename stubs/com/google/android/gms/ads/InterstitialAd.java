// Stand-in for the ads SDK's interstitial ad: loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    // Nothing ever loads, so the listener is never called.
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial ad requested; no ad served by the stand-in");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
