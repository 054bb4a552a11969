/*
 * Banner ad listener for the level list; a failed load goes straight to the base class with its
 * code.
 */
package com.zalbenor.ropecut;

import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {
	final LevelListActivity activity;

	BannerAdListener(LevelListActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onAdFailedToLoad(int code) {
		super.onAdFailedToLoad(code);
	}
}
