/*
 * Tests the engine timer: l.t schedules one call to the engine's a() through GameActivity's
 * MessageHandler on the main looper, and l.q cancels it. Setup stops the frame timer that launch
 * started and records how many a() calls are already in the core log, so each test counts only its
 * own.
 */
package com.solvono.grand;

import android.os.Looper;

import com.unity3d.lib.l;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The engine's timer, through MessageHandler to l.a(). */
@RunWith(RobolectricTestRunner.class)
public class EngineTimerTest {
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	private int fired;

	@Before
	public void launchAndStopTheFrameTimer() {
		Robolectric.buildActivity(GameActivity.class).setup();
		l.q();
		fired = frames();
	}

	private static int frames() {
		return Collections.frequency(GameViewTest.engineCalls(), "a()");
	}

	@Test
	public void timerFiresAfterItsDelayAndStops() {
		l.t(100);
		// On the shadow clock nothing fires after 99 ms, and exactly one a() fires at the 100th
		// ms.
		looper.idleFor(Duration.ofMillis(99));
		assertEquals(fired, frames());
		looper.idleFor(Duration.ofMillis(1));
		assertEquals(fired + 1, frames());
		l.q();
		looper.idleFor(Duration.ofMillis(200));
		assertEquals(fired + 1, frames());
	}

	@Test
	public void zeroDelayTimersGiveOne() {
		// Three zero-delay requests made before idling are expected to give one a(), not three.
		l.t(0);
		l.t(0);
		l.t(0);
		looper.idle();
		assertEquals(fired + 1, frames());
	}

	@Test
	public void pausedHandlerDefersAndFiresOnceOnResume() {
		// While paused, both delays pass without firing; resume is then expected to fire one a()
		// at once, with no idling.
		GameActivity.mHandler.pause();
		l.t(10);
		l.t(20);
		looper.idleFor(Duration.ofMillis(50));
		assertEquals(fired, frames());
		GameActivity.mHandler.resume();
		assertEquals(fired + 1, frames());
	}
}
