// Stand-in for AdMob's InterstitialAd (not served by the registries): every request is filled, its
// listener's onAdLoaded runs later on the main looper, and show() is logged.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
	private static final String TAG = "InterstitialAd";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	/**
	 * Needs no ad unit ID here; AdMob's loadAd throws when none is set.
	 */
	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd()");
		handler.post(new Runnable() {
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	public void show() {
		if (loaded) {
			loaded = false;
			Log.i(TAG, "show()");
		}
	}
}
