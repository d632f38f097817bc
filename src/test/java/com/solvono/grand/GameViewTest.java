/*
 * Tests launch and the two game views, and holds helpers the other tests share. logs collects the
 * messages ShadowLog kept for a tag, engineCalls reads tag core, where the engine's calls appear
 * as text such as m(100,200,0,0,0), and lastEngineCall finds the latest call with a given prefix.
 * A fresh GameActivity is started before each test.
 */
package com.solvono.grand;

import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.unity3d.lib.l;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, the game view, drawing. */
@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
	private GameActivity activity;

	/**
	 * ShadowLog keeps every message of the current test, so callers compare sizes before and after
	 * an action to find only the new ones.
	 */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static List<String> engineCalls() {
		return logs("core");
	}

	/** The engine's latest call that starts with prefix, such as "m(", or null when none does. */
	static String lastEngineCall(String prefix) {
		String last = null;
		for (String call : engineCalls()) {
			if (call.startsWith(prefix)) {
				last = call;
			}
		}
		return last;
	}

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@Test
	public void launchStartsTheEngineWithTheScreenSizeAndMakesTheGlView() {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Expects i with the application, the display's width and height in pixels, then 1.0, 1.0
		// and 0.0, all as logged text.
		assertTrue(engineCalls().contains("i(Application," + dm.widthPixels + "," + dm.heightPixels + ",1.0,1.0,0.0)"));
		assertSame(activity.mGameLayout, GameActivity.mGLSurfaceView.getParent());
		assertSame(activity.mGameLayout, GameActivity.adView.getParent());
		// The banner is expected to be drawn at 80% opacity.
		assertEquals(0.8f, GameActivity.adView.getAlpha(), 0f);
		assertNotNull(GameActivity.mKeyPad);
	}

	@Test
	public void engineViewZeroShowsTheSurfaceView() {
		// u(0) is expected to add the plain surface view to the game layout and make it visible.
		l.u(0);
		assertSame(activity.mGameLayout, GameActivity.mSurfaceView.getParent());
		assertTrue(GameActivity.mSurfaceView.isShown());
	}

	@Test
	public void surfaceViewHandsItsSurfaceWhenItChanges() {
		l.u(0);
		SurfaceHolder holder = GameActivity.mSurfaceView.getHolder();
		// Calls each registered callback directly to act out a size change to 320 by 470.
		for (SurfaceHolder.Callback callback : shadowOf(GameActivity.mSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
		}
		// The expected call holds the Surface's text, width 320 and null; the height 470 is not
		// passed.
		assertTrue(engineCalls().contains("e(" + holder.getSurface() + ",320,null)"));
	}

	@Test
	public void glRendererHandsItsSurfaceAndTextureWhenCreated() {
		// Reads GLSurfaceView's private mRenderer field to reach the renderer that setRenderer
		// stored.
		GameSurface.Renderer renderer = ReflectionHelpers.getField(GameActivity.mGLSurfaceView, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		String call = lastEngineCall("e(");
		// The pattern expects a Surface's text, the view's current width, then a SurfaceTexture's
		// default toString.
		assertTrue(call, call.matches("e\\(Surface.*," + GameActivity.mGLSurfaceView.getWidth() + ",android.graphics.SurfaceTexture@.*\\)"));
	}

	@Test
	public void engineRenderRequestReachesTheGlView() {
		final int[] renders = new int[1];
		// Swaps the static view for one that counts requestRender calls, which shows that l.n
		// reaches whichever view the field holds at the time of the call.
		GameActivity.mGLSurfaceView = new GameGLSurfaceView(activity) {
			@Override
			public void requestRender() {
				renders[0]++;
			}
		};
		l.n();
		assertEquals(1, renders[0]);
	}
}
