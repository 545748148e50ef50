// Stand-in for the in-app billing helper: there is no billing service, so the user stays unpaid.
// Only a test's own call to addPurchase puts a purchase in the inventory.
package com.google.android.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class d {

    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;

    // Purchases recorded by tests, by sku.
    private static final Map<String, m> purchases = new HashMap<String, m>();

    private boolean debugLog;

    public d(Context ctx, String base64PublicKey) {
    }

    /**
     * For tests only: records a purchase that later inventory queries report.
     */
    public static void addPurchase(String sku, String payload) {
        synchronized (purchases) {
            purchases.put(sku, new m(sku, payload));
        }
    }

    public void a(boolean debug) {
        debugLog = debug;
    }

    public void a(i listener) {
        log("Setup successful.");
        listener.a(new k(RESULT_OK, "Setup successful."));
    }

    public void a(j listener) {
        l inventory;
        synchronized (purchases) {
            inventory = new l(new HashMap<String, m>(purchases));
        }
        log("Inventory query finished.");
        listener.a(new k(RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void a(Activity act, String sku, int requestCode, h listener, String payload) {
        // No billing service to start the flow with, so it ends at once.
        log("Purchase of " + sku + " failed: billing service unavailable.");
        listener.a(new k(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"), null);
    }

    /**
     * Every purchase flow ends at once, so no flow is ever pending and no activity result is
     * this helper's.
     */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void log(String msg) {
        if (debugLog) {
            Log.d("Billing", msg);
        }
    }
}
