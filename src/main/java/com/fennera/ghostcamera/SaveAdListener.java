/*
 * Ad listener for the interstitial that ImageEdit loads when the save button is tapped: it shows
 * the ad once loaded, and a failed load only reaches the base class.
 */
package com.fennera.ghostcamera;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

class SaveAdListener extends AdListener {
	private final InterstitialAd interstitialAd;

	SaveAdListener(android.view.View.OnClickListener outer, InterstitialAd interstitialAd) {
		this.interstitialAd = interstitialAd;
	}

	public void onAdLoaded() {
		super.onAdLoaded();
		if (this.interstitialAd.isLoaded())
			this.interstitialAd.show();
	}

	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
	}
}
