package water.logue.brush.stroke;

import android.util.Log;

class PurchaseFinishedListener implements com.google.android.a.h {

    final MainActivity activity;
	PurchaseFinishedListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Callback for when a purchase is finished
	 */
	@Override
	public void a(com.google.android.a.k result, com.google.android.a.m purchase) {
		// if we were disposed of in the meantime, quit.
		if (activity.billingHelper == null)
			return;
		if (result.c()) {
			activity.showError("Error purchasing: " + result);
			return;
		}
		if (!activity.hasEmptyPayload(purchase)) {
			activity.showError("Error purchasing. Authenticity verification failed.");
			return;
		}
		// unlock the full features when that product was bought
		if (purchase.b().equals("active_full_features")) {
			activity.premium.setActivated(activity, true);
			Log.d("In-App", "User Activated");
			activity.setupAds();

		}
	}
}
