package com.solvono.grand;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bramelin.restde.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 to 7: touch, keypad and tilt reach the engine's m(x, y, key, kind, action). */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
	private GameActivity activity;
	private ShadowSensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void launch() {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		sensors = shadowOf(manager);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@After
	public void resetModes() {
		KeyPadController.bStartNoKeyMode = false;
		KeyPadController.bStartOnceDownClickMode = false;
		KeyPadController.iTouchKeyVal = 0;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String lastInput() {
		String last = null;
		for (String call : GameViewTest.engineCalls()) {
			if (call.startsWith("m(")) {
				last = call;
			}
		}
		return last;
	}

	@Test
	public void touchesReachTheEngineAsDownUpAndMove() {
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		assertEquals("m(100,200,0,0,0)", lastInput());
		touch(MotionEvent.ACTION_MOVE, 100, 300);
		assertEquals("m(100,300,0,0,2)", lastInput());
		touch(MotionEvent.ACTION_UP, 100, 300);
		assertEquals("m(100,300,0,0,1)", lastInput());
	}

	@Test
	public void keypadModesGiveTheKindOfTouches() {
		KeyPadController.iTouchKeyVal = 62;
		KeyPadController.bStartNoKeyMode = true;
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		assertEquals("m(10,20,62,2,0)", lastInput());
		touch(MotionEvent.ACTION_UP, 10, 20);
		assertEquals("m(10,20,62,2,1)", lastInput());

		KeyPadController.bStartNoKeyMode = false;
		KeyPadController.bStartOnceDownClickMode = true;
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		assertEquals("m(10,20,62,2,0)", lastInput());
		touch(MotionEvent.ACTION_UP, 10, 20);
		assertEquals("m(10,20,62,0,1)", lastInput());
	}

	@Test
	public void keyOfTheKeypadSendsKeyDownAndUpAndGrowsWhileHeld() {
		KeyPadController keyPad = GameActivity.mKeyPad;
		KeyPadController.KeyLayout key = keyPad.new KeyLayout(activity, KeyPadController.GAME_KEY_CODE.KEY_CODE_SPACE, R.drawable.icon);
		activity.mGameLayout.addView(key, KeyPadController.LeftBottomParams(100, 100, 10, 10));
		keyPad.mKeyList.add(key);
		keyPad.isEnable = true;
		shadowOf(Looper.getMainLooper()).idle();
		float x = key.getLeft() + 50;
		float y = key.getTop() + 50;

		touch(MotionEvent.ACTION_DOWN, x, y);
		assertEquals("m(0,0,62,1,0)", lastInput());
		assertEquals(104, key.getLayoutParams().width);
		assertTrue(keyPad.DetectBtnPress());

		touch(MotionEvent.ACTION_UP, x, y);
		assertEquals("m(0,0,62,1,1)", lastInput());
		assertEquals(100, key.getLayoutParams().width);
		assertFalse(keyPad.DetectBtnPress());
	}

	private void tilt(float y) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, y, 9.8f}).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tiltSendsRightAndLeftKeyDownAndKeyUpWhenLevel() {
		ReflectionHelpers.setField(GameActivity.mKeyPad, "bStartSensor", true);
		tilt(3f);
		assertEquals("m(0,0,22,1,0)", lastInput());
		tilt(1f);
		assertEquals("m(0,0,22,1,1)", lastInput());
		tilt(-3f);
		assertEquals("m(0,0,21,1,0)", lastInput());
		tilt(0f);
		assertEquals("m(0,0,21,1,1)", lastInput());
	}
}
