package water.logue.brush.stroke;

import android.util.Log;

class InAppSetupListener implements com.google.android.a.i {

    final MainActivity activity;

    InAppSetupListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a(com.google.android.a.k result) {
        // A failed setup shows an error and skips the inventory query.
        if (!result.b()) {
            activity.showError("Problem checking your activated status");
            return;
        }

        // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we
        // own.
        if (activity.billingHelper != null) {
            Log.d("In-App", "Setup successful. Querying inventory.");
            // The inventory query is skipped when billingHelper is null.
            activity.billingHelper.a(activity.inventoryListener);
        }
    }
}
