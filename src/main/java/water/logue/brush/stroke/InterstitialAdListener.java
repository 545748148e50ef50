package water.logue.brush.stroke;

class InterstitialAdListener extends com.google.android.gms.ads.a_2 {
    final ShareActivity activity;

	InterstitialAdListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
		activity.showInterstitialAd();
	}
}
