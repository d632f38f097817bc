/*
 * Checks what l reports about the CPU, memory, screen, paths and SDK against the host's /sys and
 * /proc files and Robolectric's display metrics, so it can only pass on a Linux host that has
 * those files. The second test runs in native graphics mode, so that the shared Bitmap really
 * holds pixels.
 */
package com.solvono.grand;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;

import com.unity3d.lib.l;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** What the engine asks of this machine and screen, and its drawing helpers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

	@Test
	public void deviceFactsAnswerFromThisMachineAndScreen() throws IOException {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		String present = new String(Files.readAllBytes(Paths.get("/sys/devices/system/cpu/present"))).trim();
		// Worked example: if present reads 0-7, the number after the dash is 7, and 7 plus 1 gives
		// an expected count of "8".
		assertEquals(String.valueOf(Integer.parseInt(present.substring(present.indexOf('-') + 1)) + 1), l.getCPUCount());
		String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
		// Worked example: if the first line is "MemTotal: 16318412 kB", the text after the colon,
		// trimmed, is "16318412 kB".
		assertEquals(memTotal.substring(memTotal.indexOf(':') + 1).trim(), l.getTotalMemory());
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels, l.GetScreenHRes(activity));
		assertEquals(dm.heightPixels, l.GetScreenVRes(activity));
		assertEquals("com/unity3d/lib/l", l.f());
		assertEquals(activity.getFilesDir().getParent(), l.d());
		assertEquals(Build.VERSION.SDK_INT, l.z());
		assertNull(l.GetAssetFileDescriptor(activity, "mm.cfg"));
		assertNull(l.GetAssetFileDescriptor(activity, "other.cfg"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sharedCanvasDrawsIntoTheSharedBitmap() {
		// cc is called through ReflectionHelpers rather than directly; a second call must return
		// this same Canvas.
		Canvas canvas = ReflectionHelpers.callStaticMethod(l.class, "cc");
		Bitmap bitmap = l.cb();
		l.sb();
		Paint paint = l.cp();
		paint.setColor(Color.BLACK);
		canvas.drawPaint(paint);
		// An opaque first pixel after painting black shows that the canvas draws into the Bitmap
		// that cb returns.
		assertEquals(255, Color.alpha(bitmap.getPixel(0, 0)));
		assertSame(canvas, ReflectionHelpers.callStaticMethod(l.class, "cc"));
	}
}
