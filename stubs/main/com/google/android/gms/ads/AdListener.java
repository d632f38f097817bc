// Stand-in for AdMob's AdListener (not served by the registries): the callbacks the game overrides.
package com.google.android.gms.ads;

/**
 * Only these two callbacks exist here; AdMob's class also has onAdOpened and onAdClosed.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
