/*
 * Tests GameActivity's interstitials, its banner's lifecycle and its key handling under
 * Robolectric, reading the messages that the stub ad classes and the engine log. launch stores the
 * cached online parameter inter_probability before setup, so the activity can read it while it
 * starts. launch also idles the main looper, so posted work such as the stub interstitial's
 * onAdLoaded has run before a test calls l.k.
 */
package com.solvono.grand;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import com.unity3d.lib.l;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Interstitials, the banner and the lifecycle, the back key. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndLifecycleTest {

	private static ActivityController<GameActivity> launch(String interProbability) {
		RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE)
				.edit().putString("inter_probability", interProbability).commit();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** How many interstitials show for these codes of l.k. */
	private static int shown(int... codes) {
		// Counts only show() lines written after this point, since an earlier launch in the same
		// test logged its own.
		int before = GameViewTest.logs("InterstitialAd").size();
		for (int code : codes) {
			l.k(code);
			// Idles after each code, so any posted ad load finishes before the next code is tried.
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> after = GameViewTest.logs("InterstitialAd");
		return Collections.frequency(after.subList(before, after.size()), "show()");
	}

	@Test
	public void interstitialsFollowTheOnlineProbability() {
		launch("-1");
		// Expected: with probability -1, codes 1 to 100 show nothing and 101 and 102 show one
		// each; with 100, codes 1, 50 and 99 show one each and code 100 shows none.
		assertEquals(0, shown(1, 50, 99, 100));
		assertEquals(2, shown(101, 102));
		launch("100");
		assertEquals(3, shown(1, 50, 99));
		assertEquals(0, shown(100));
	}

	@Test
	public void pauseAndResumeReachTheEngineAndTheBanner() {
		ActivityController<GameActivity> controller = launch("");
		controller.pause();
		assertTrue(GameViewTest.engineCalls().contains("h()"));
		assertTrue(GameViewTest.logs("AdView").contains("pause()"));
		controller.resume();
		List<String> calls = GameViewTest.engineCalls();
		// lastIndexOf compares the latest h() and j(), so any calls made during launch do not
		// count.
		assertTrue(calls.lastIndexOf("j()") > calls.lastIndexOf("h()"));
		assertTrue(GameViewTest.logs("AdView").contains("resume()"));
		controller.pause().stop().destroy();
		assertTrue(GameViewTest.logs("AdView").contains("destroy()"));
	}

	@Test
	public void firstBackKeyFinishesAndTellsTheEngineOtherKeysGoToAndroid() {
		GameActivity activity = launch("").get();
		// A key other than back is not consumed and does not finish the activity.
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(activity.isFinishing());
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
		assertTrue(GameViewTest.engineCalls().contains("o()"));
	}
}
