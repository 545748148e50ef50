// Stand-in for the ads SDK's interstitial ad: loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class f {

    public f(Context context) {
    }

    public void a(String adUnitId) {
    }

    // Nothing ever loads, so the listener is never called.
    public void a(a_2 listener) {
    }

    public void a(d_2 request) {
        Log.i("Ads", "interstitial ad requested; no ad served by the stand-in");
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
