/*
 * Runs GameActivity for 60 steps of 33 ms, so that timers fire on the shadow clock and the threads
 * outside the looper run in real time. It then groups the core log by message and walks the
 * window's view tree, printing both to standard output.
 */
package com.solvono.grand;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android's part and no more. Launches GameActivity, runs about two seconds of game
 * time, then prints what the engine was told (each call once, with its count) and the views on the screen. Run it with
 * mvn -q test -Dtest=Start (its name keeps it out of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws InterruptedException {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		for (int frame = 0; frame < 60; frame++) {
			// Advances the shadow clock for looper timers, then sleeps for real, so threads such
			// as the sound thread keep pace.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			Thread.sleep(33);
		}
		// The LinkedHashMap keeps messages in first-seen order, and merge adds one for each
		// repeat, so a message seen 60 times prints with x60.
		Map<String, Integer> calls = new LinkedHashMap<String, Integer>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("core")) {
			calls.merge(item.msg, 1, Integer::sum);
		}
		for (Map.Entry<String, Integer> call : calls.entrySet()) {
			System.out.println("core: " + call.getKey() + (call.getValue() > 1 ? " x" + call.getValue() : ""));
		}
		System.out.println("screen:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	/**
	 * Prints depth first, indenting two more spaces per level, with each view's size and its
	 * position in its parent after layout.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x"
				+ view.getHeight() + " at " + view.getLeft() + "," + view.getTop());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int k = 0; k < group.getChildCount(); k++) {
				print(group.getChildAt(k), indent + "  ");
			}
		}
	}
}
