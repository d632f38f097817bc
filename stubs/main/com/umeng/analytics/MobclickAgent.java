// Stand-in for Umeng's MobclickAgent (not served by the registries): the online parameters are
// read from the app's SharedPreferences file "umeng_online_config", its local cache of them.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final String CONFIG_FILE = "umeng_online_config";

	private MobclickAgent() {
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig(): no server here, the cache stays as it is");
	}

	/**
	 * Only logs; Umeng's onPause and onResume record sessions for analytics.
	 */
	public static void onPause(Context context) {
		Log.i(TAG, "onPause()");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume()");
	}
}
