package com.zalbenor.ropecut;

import com.google.android.gms.ads.AdListener;

class InterstitialListener extends AdListener {
	final MainActivity activity;

	InterstitialListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * A closed ad is spent, so the next one is loaded.
	 */
	@Override
	public void onAdClosed() {
		activity.loadInterstitial();
	}
}
