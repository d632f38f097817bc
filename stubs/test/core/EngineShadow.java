// Stand-in for the native engine "core", which is not rebuilt here: a Robolectric shadow of the
// bridge class l (named in robolectric.properties), so that l's native methods land here. It logs
// every call under the tag "core" and drives l as the engine does: the GL view and a 33 ms frame
// timer at start, a render request each frame, pause and resume, exit.
package core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.solvono.grand.GameActivity;
import com.unity3d.lib.l;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(l.class)
public class EngineShadow {
	public static final String TAG = "core";
	private static final long FRAME_MS = 33;

	private static void log(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int k = 0; k < args.length; k++) {
			call.append(k == 0 ? "" : ",").append(args[k]);
		}
		Log.i(TAG, call.append(')').toString());
	}

	@Implementation
	protected static void i(Context context, int bitsPerPixel, int keyboard,
			float screenWScale, float screenHScale, float x) {
		log("i", context.getClass().getSimpleName(), bitsPerPixel, keyboard, screenWScale, screenHScale, x);
		l.u(1);
		l.t(FRAME_MS);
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
		l.pa();
	}

	@Implementation
	protected static void j() {
		log("j");
		l.messageHandler.resume();
		l.r();
	}

	@Implementation
	protected static void o() {
		log("o");
		l.q();
		l.c();
	}

	@Implementation
	protected static void b() {
		log("b");
	}

	@Implementation
	protected static void e(Surface surface, int width, SurfaceTexture st) {
		log("e", surface, width, st);
	}

	@Implementation
	protected static void m(int data, int offset, int length, int loopCount, int pos) {
		log("m", data, offset, length, loopCount, pos);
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
