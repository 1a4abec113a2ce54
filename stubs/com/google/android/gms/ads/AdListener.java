// Stand-in for Google Mobile Ads' AdListener (the SDK is not on Maven Central). Only the callbacks
// the game overrides; the offline stand-ins never call them.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
