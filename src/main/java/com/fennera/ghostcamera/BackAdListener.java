/*
 * Ad listener for the interstitial that ImageEdit loads on a back press: once loading finishes it
 * shows the ad if it reports loaded, and a failed load only reaches the base class.
 */
package com.fennera.ghostcamera;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

class BackAdListener extends AdListener {
	private final InterstitialAd interstitialAd;

	BackAdListener(ImageEdit edit,
			InterstitialAd interstitialAd) {
		super();
		this.interstitialAd = interstitialAd;
	}

	public void onAdLoaded() {
		super.onAdLoaded();
		if (interstitialAd.isLoaded())
			interstitialAd.show();
	}

	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
	}

}
