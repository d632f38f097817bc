// Stand-in for the native engine "core", which is not rebuilt here: a Robolectric shadow of the
// bridge class l (named in robolectric.properties), so that l's native methods land here. It logs
// every call under the tag "core" and drives l as the engine does: the GL view and a 33 ms frame
// timer at start, a render request each frame, pause and resume, exit, and sound: it opens and
// starts it at start and feeds one buffer of a plain tone each b() callback, taking the buffer's
// play time as a device's write does.
package core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.solvono.grand.GameActivity;
import com.unity3d.lib.l;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

@Implements(l.class)
public class EngineShadow {
	public static final String TAG = "core";
	private static final long FRAME_MS = 33;
	private static final int CHANNELS = 2;
	private static final int BITS = 16;
	private static final int RATE = 44100;
	private static final int BUFFER_BYTES = 4096;
	private static final int FRAMES = BUFFER_BYTES / (CHANNELS * BITS / 8);

	private static final Object sound = new Object();
	private static boolean exited;
	private static boolean paused;
	private static boolean feeding;
	private static long toneFrame;

	private static void log(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int k = 0; k < args.length; k++) {
			call.append(k == 0 ? "" : ",").append(args[k]);
		}
		Log.i(TAG, call.append(')').toString());
	}

	@Implementation
	protected static void i(Context context, int screenWidth, int screenHeight,
			float screenWScale, float screenHScale, float x) {
		log("i", context.getClass().getSimpleName(), screenWidth, screenHeight, screenWScale, screenHScale, x);
		l.u(1);
		l.t(FRAME_MS);
		synchronized (sound) {
			exited = false;
			paused = false;
		}
		int opened = l.o(CHANNELS, BITS, RATE, BUFFER_BYTES);
		Log.i(TAG, "o(" + CHANNELS + "," + BITS + "," + RATE + "," + BUFFER_BYTES + ") = " + opened);
		if (opened == 1) {
			l.s();
		}
	}

	/** Ends the sound chain that a test left running, so that it feeds no later test. */
	@Resetter
	public static void reset() throws InterruptedException {
		synchronized (sound) {
			exited = true;
			long end = System.currentTimeMillis() + 200;
			while (feeding && System.currentTimeMillis() < end) {
				sound.wait(20);
			}
		}
	}

	@Implementation
	protected static void a() {
		log("a");
		if (GameActivity.mGLSurfaceView != null && GameActivity.mGLSurfaceView.isShown()) {
			l.n();
		}
		l.t(FRAME_MS);
	}

	@Implementation
	protected static void h() {
		log("h");
		l.messageHandler.pause();
		synchronized (sound) {
			paused = true;
		}
		l.pa();
	}

	@Implementation
	protected static void j() {
		log("j");
		l.messageHandler.resume();
		synchronized (sound) {
			if (!paused || exited) {
				return;
			}
			paused = false;
			l.r();
			if (!feeding) {
				l.s();
			}
		}
	}

	@Implementation
	protected static void o() {
		log("o");
		synchronized (sound) {
			exited = true;
			l.q();
			l.c();
		}
	}

	@Implementation
	protected static void b() throws InterruptedException {
		log("b");
		synchronized (sound) {
			if (exited || paused) {
				feeding = false;
				sound.notifyAll();
				return;
			}
			feeding = true;
			byte[] buffer = new byte[BUFFER_BYTES];
			for (int frame = 0; frame < FRAMES; frame++, toneFrame++) {
				short sample = (short) (3000 * Math.sin(2 * Math.PI * 440 * toneFrame / RATE));
				for (int channel = 0; channel < CHANNELS; channel++) {
					int at = (frame * CHANNELS + channel) * 2;
					buffer[at] = (byte) sample;
					buffer[at + 1] = (byte) (sample >> 8);
				}
			}
			ReflectionHelpers.setStaticField(l.class, "b", buffer);
			l.pl(BUFFER_BYTES);
		}
		Thread.sleep(1000L * FRAMES / RATE);
	}

	@Implementation
	protected static void e(Surface surface, int width, SurfaceTexture st) {
		log("e", surface, width, st);
	}

	@Implementation
	protected static void m(int x, int y, int key, int kind, int action) {
		log("m", x, y, key, kind, action);
	}

	@Implementation
	protected static void w() {
		log("w");
	}

	@Implementation
	protected static void p() {
		log("p");
	}
}
