package water.logue.brush.stroke;

import android.util.Log;

class InventoryQueryListener implements com.google.android.a.j {
    final MainActivity activity;

	InventoryQueryListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Listener that's called when we finish querying the items
	 * we own
	 */
	@Override
	public void a(com.google.android.a.k result, com.google.android.a.l inventory) {
		// Have we been disposed of in the meantime? If so, quit.
		if (activity.billingHelper == null)
			return;
		// Is it a failure?
		if (result.c()) {
			activity.showError("Failed to query inventory: " + result);
			return;
		}
		com.google.android.a.m activePurchase = inventory
				.a("active_full_features");
		activity.premium.setActivated(activity, (activePurchase != null && activity.hasEmptyPayload(activePurchase)));
		Log.d("In-App", "User is " + (activity.premium.isActivated() ? "Actived" : "not Actived"));
		activity.setupAds();
	}
}
