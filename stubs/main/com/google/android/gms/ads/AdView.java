// Stand-in for AdMob's banner AdView (not served by the registries): a plain view the size of its
// AdSize that fetches nothing and logs its lifecycle.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private static final String TAG = "AdView";
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize size) {
		adSize = size;
		requestLayout();
	}

	/**
	 * Only logs, with no checks; AdMob's loadAd throws when the size or ad unit ID is unset.
	 */
	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd()");
	}

	public void pause() {
		Log.i(TAG, "pause()");
	}

	public void resume() {
		Log.i(TAG, "resume()");
	}

	public void destroy() {
		Log.i(TAG, "destroy()");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adSize == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(adSize.getWidth() * density), widthMeasureSpec),
				resolveSize(Math.round(adSize.getHeight() * density), heightMeasureSpec));
	}
}
