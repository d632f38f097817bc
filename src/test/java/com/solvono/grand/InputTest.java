/*
 * Tests that touches, keypad keys and accelerometer tilt reach the engine as m(x, y, key, kind,
 * action), read back from the core log. Setup registers a fake accelerometer before launch, so the
 * activity finds it. resetModes clears KeyPadController's static mode flags, which would otherwise
 * carry into later tests. The helpers dispatch single- or multi-pointer MotionEvents through the
 * activity and idle the main looper, so posted work has run before each assertion.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Touch, keypad and tilt reach the engine's m(x, y, key, kind, action). */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private ShadowSensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void launch() {
		// The sensor must be added before setup, because the activity looks for the accelerometer
		// during launch.
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		sensors = shadowOf(manager);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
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
		return GameViewTest.lastEngineCall("m(");
	}

	@Test
	public void touchesReachTheEngineAsDownUpAndMove() {
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		// The last argument follows MotionEvent's codes, 0 for down, 2 for move and 1 for up; a
		// plain touch has key 0 and kind 0.
		assertEquals("m(100,200,0,0,0)", lastInput());
		touch(MotionEvent.ACTION_MOVE, 100, 300);
		assertEquals("m(100,300,0,0,2)", lastInput());
		touch(MotionEvent.ACTION_UP, 100, 300);
		assertEquals("m(100,300,0,0,1)", lastInput());
	}

	@Test
	public void keypadModesGiveTheKindOfTouches() {
		// 62 is Android's KEYCODE_SPACE; in no-key mode both down and up carry this key with kind
		// 2.
		KeyPadController.iTouchKeyVal = 62;
		KeyPadController.bStartNoKeyMode = true;
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		assertEquals("m(10,20,62,2,0)", lastInput());
		touch(MotionEvent.ACTION_UP, 10, 20);
		assertEquals("m(10,20,62,2,1)", lastInput());

		KeyPadController.bStartNoKeyMode = false;
		KeyPadController.bStartOnceDownClickMode = true;
		// In once-down-click mode the down still carries kind 2, but the up falls back to kind 0.
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		assertEquals("m(10,20,62,2,0)", lastInput());
		touch(MotionEvent.ACTION_UP, 10, 20);
		assertEquals("m(10,20,62,0,1)", lastInput());
	}

	/**
	 * Adds a key 100 wide, as the width checks later show, with LeftBottomParams(100, 100, left,
	 * 10), lists it in the keypad and enables the pad; idling lets layout run, so getLeft and
	 * getTop hold real values.
	 */
	private KeyPadController.KeyLayout addKey(int keyCode, int left) {
		KeyPadController keyPad = GameActivity.mKeyPad;
		KeyPadController.KeyLayout key = keyPad.new KeyLayout(activity, keyCode, R.drawable.icon);
		activity.mGameLayout.addView(key, KeyPadController.LeftBottomParams(100, 100, left, 10));
		keyPad.mKeyList.add(key);
		keyPad.isEnable = true;
		shadowOf(Looper.getMainLooper()).idle();
		return key;
	}

	@Test
	public void keyOfTheKeypadSendsKeyDownAndUpAndGrowsWhileHeld() {
		KeyPadController keyPad = GameActivity.mKeyPad;
		KeyPadController.KeyLayout key = addKey(KeyPadController.GAME_KEY_CODE.KEY_CODE_SPACE, 10);
		// Aims at the centre of the key, 50 pixels in from its left and top, so the touch lands
		// inside it.
		float x = key.getLeft() + 50;
		float y = key.getTop() + 50;

		touch(MotionEvent.ACTION_DOWN, x, y);
		// A key touch sends 0,0 for the position, the key's code and kind 1; while held, the key
		// grows from 100 to 104 wide.
		assertEquals("m(0,0,62,1,0)", lastInput());
		assertEquals(104, key.getLayoutParams().width);
		assertTrue(keyPad.DetectBtnPress());

		touch(MotionEvent.ACTION_UP, x, y);
		assertEquals("m(0,0,62,1,1)", lastInput());
		assertEquals(100, key.getLayoutParams().width);
		assertFalse(keyPad.DetectBtnPress());

		// A cancel must release the key just as an up does: a final m(...,1), width back to 100
		// and no button pressed.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_CANCEL, x, y);
		assertEquals("m(0,0,62,1,1)", lastInput());
		assertEquals(100, key.getLayoutParams().width);
		assertFalse(keyPad.DetectBtnPress());
	}

	/** Fingers with the given pointer ids, each on the centre of its key; index is the acting one. */
	private void fingers(int action, int index, int[] ids, KeyPadController.KeyLayout... keys) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = keys[i].getLeft() + 50;
			coords[i].y = keys[i].getTop() + 50;
		}
		long now = SystemClock.uptimeMillis();
		// The pointer index sits in the action's upper bits, so ACTION_POINTER_UP with index 0
		// lifts the first finger listed; the trailing arguments are meta and button state 0, x and
		// y precision 1, then device, edge flags, source and flags, all 0.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachLiftedFingerReleasesItsOwnKey() {
		// Keys 100 wide placed 105 apart do not overlap, so each finger hits exactly one key.
		KeyPadController.KeyLayout a = addKey(KeyPadController.GAME_KEY_CODE.KEY_CODE_SPACE, 0);
		KeyPadController.KeyLayout b = addKey(KeyPadController.GAME_KEY_CODE.KEY_CODE_S, 105);
		KeyPadController.KeyLayout c = addKey(KeyPadController.GAME_KEY_CODE.KEY_CODE_UP, 210);
		fingers(MotionEvent.ACTION_DOWN, 0, new int[] {0}, a);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {0, 1}, a, b);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 2, new int[] {0, 1, 2}, a, b, c);
		// Lifting pointer id 0 must release a (62) while b and c are still held; the next event no
		// longer lists id 0, so index 0 is id 1 on b (47), and the last up is id 2 on c (19).
		fingers(MotionEvent.ACTION_POINTER_UP, 0, new int[] {0, 1, 2}, a, b, c);
		assertEquals("m(0,0,62,1,1)", lastInput());
		fingers(MotionEvent.ACTION_POINTER_UP, 0, new int[] {1, 2}, b, c);
		assertEquals("m(0,0,47,1,1)", lastInput());
		fingers(MotionEvent.ACTION_UP, 0, new int[] {2}, c);
		assertEquals("m(0,0,19,1,1)", lastInput());
		assertEquals(100, a.getLayoutParams().width);
		assertEquals(100, b.getLayoutParams().width);
		assertEquals(100, c.getLayoutParams().width);
		assertFalse(GameActivity.mKeyPad.DetectBtnPress());
	}

	private void tilt(float y) {
		// The accelerometer reading has the tilt in y, 9.8 for gravity in z and zero in x.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, y, 9.8f}).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tiltSendsRightAndLeftKeyDownAndKeyUpWhenLevel() {
		// Turns on the keypad's sensor handling through its field bStartSensor before any tilt is
		// sent.
		ReflectionHelpers.setField(GameActivity.mKeyPad, "bStartSensor", true);
		// Expected: y 3 presses right (22) and y 1 releases it; y -3 presses left (21) and y 0
		// releases it, so a tilt of 1 counts as level.
		tilt(3f);
		assertEquals("m(0,0,22,1,0)", lastInput());
		tilt(1f);
		assertEquals("m(0,0,22,1,1)", lastInput());
		tilt(-3f);
		assertEquals("m(0,0,21,1,0)", lastInput());
		tilt(0f);
		assertEquals("m(0,0,21,1,1)", lastInput());

		// Pause must unregister the listener, and resume must register it again, or the last tilt
		// would not reach the engine.
		controller.pause();
		assertTrue(sensors.getListeners().isEmpty());
		controller.resume();
		tilt(3f);
		assertEquals("m(0,0,22,1,0)", lastInput());
	}
}
