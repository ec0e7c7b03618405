// Stand-in for Google Mobile Ads InterstitialAd (not served here): the full-screen ad loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
	}

	public void show() {
	}
}
