/*
 * Ad listener that asks its ShareActivity to show the interstitial ad as soon as that ad finishes
 * loading.
 */
package water.logue.brush.stroke;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {
    final ShareActivity activity;

	InterstitialAdListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdLoaded() {
		activity.showInterstitialAd();
	}
}
