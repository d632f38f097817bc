/*
 * Turns touches on on-screen key views and tilt readings into key-down and key-up NativeMessages
 * sent to the activity's MessageHandler. Keys are KeyLayout views kept in mKeyList. onTouchEvent
 * hit-tests a new pointer against them, ties that pointer's id to the key it landed on, and
 * releases the key when the pointer lifts. onSensorChanged reads the sensor's second value as a
 * left/right tilt and emits left or right arrow presses when it crosses a fixed threshold. The
 * static *Params helpers build FrameLayout.LayoutParams for placing keys.
 */
package com.solvono.grand;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.SensorEvent;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class KeyPadController {
	/**
	 * Action codes passed as the last NativeMessage argument; KEYDOWN and KEYUP are the ones this
	 * class sends.
	 */
	public static final int KEYDOWN 		= 0;
	public static final int KEYUP 			= 1;
	public static final int KEYEVENT 		= 2;
	public static final int INFLATE_KEY = 4;
	
	/**
	 * States of the tilt logic in onSensorChanged, kept in iSensorDirection so each tilt sends a
	 * single press and a single release.
	 */
	public static final int SENSOR_NULL 	= 0;
	public static final int SENSOR_RIGHT 	= 1;
	public static final int SENSOR_LEFT 	= 2;
	
	public static boolean bStartNoKeyMode 			= false;
	public static boolean bStartOnceDownClickMode 	= false;
	public static int iTouchKeyVal 			= 0;

	private float SensorX 					= 0;
	private float SensorY 					= 0;
	private float SensorZ 					= 0;
	/**
	 * Threshold on the sensor's second value; readings from -2.5 to 2.5 inclusive count as level.
	 */
	private final float SensorLimit 		= 2.5f;
	/**
	 * While this is false, onSensorChanged drops every event.
	 */
	private boolean bStartSensor 			= false;
	private int iSensorDirection 			= SENSOR_NULL;
	
	public boolean isEnable 				= false;
	private int iScreenW;
	/**
	 * The touch handlers search these keys in list order, so when keys overlap, the earlier one
	 * wins a press.
	 */
	public List<KeyLayout> mKeyList 		= new ArrayList<KeyLayout>();
	private GameActivity.MessageHandler mHandler;
	private FrameLayout mLayout;
	
	
	
	public KeyPadController( Context context, FrameLayout layout,
			GameActivity.MessageHandler handler){
		mLayout = layout;
		final WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display display  = wManager.getDefaultDisplay();
		// The screen width is read once, from the default display.
		iScreenW = display.getWidth();
		mHandler = handler;
	}
	
	
	/**
	 * Game key names mapped to Android KeyEvent codes; KEY_CODE_TEST0 and KEY_CODE_TEST1 share
	 * values with KEY_CODE_DOWN and KEY_CODE_UP, so a receiver cannot tell them apart.
	 */
	public static final class GAME_KEY_CODE {
		public static final int KEY_CODE_SPACE 	 	= KeyEvent.KEYCODE_SPACE;
		public static final int KEY_CODE_UP 		= KeyEvent.KEYCODE_DPAD_UP;
		public static final int KEY_CODE_TEST0 	 	= KeyEvent.KEYCODE_DPAD_DOWN;
		public static final int KEY_CODE_TEST1 	 	= KeyEvent.KEYCODE_DPAD_UP;
		public static final int KEY_CODE_DOWN 	 	= KeyEvent.KEYCODE_DPAD_DOWN;
		public static final int KEY_CODE_S 			= KeyEvent.KEYCODE_S;
		public static final int KEY_CODE_LEFT		= KeyEvent.KEYCODE_DPAD_LEFT;
		public static final int KEY_CODE_RIGHT	 	= KeyEvent.KEYCODE_DPAD_RIGHT;
		}




/***********************************Listener************************************/
/***********************************LISTENER************************************/
	
	public void onSensorChanged(SensorEvent event)
	{
		// Messages go out only when the direction state changes. Example: a values[1] of 3.0 while
		// level sends RIGHT down, a later 3.4 sends nothing, and 1.0 sends RIGHT up and returns to
		// SENSOR_NULL.
		if( !bStartSensor)
			return;
		SensorX = event.values[0];
		SensorY = event.values[1];
		SensorZ = event.values[2];
		
		if( SensorY > SensorLimit && iSensorDirection != SENSOR_RIGHT){	
			iSensorDirection = SENSOR_RIGHT;
			NativeMessage msg = new NativeMessage(0,0, GAME_KEY_CODE.KEY_CODE_RIGHT, 1, KEYDOWN);
			msg.SendMessage(mHandler);
			Log.v("", "=========================SENSOR RIGHT");
		}else if(SensorY < -SensorLimit	&& iSensorDirection != SENSOR_LEFT){
			iSensorDirection = SENSOR_LEFT;
			NativeMessage msg = new NativeMessage(0,0, GAME_KEY_CODE.KEY_CODE_LEFT, 1, KEYDOWN);
			msg.SendMessage(mHandler);
			Log.v("", "=========================SENSOR LEFT");
		}
		else if(SensorY >= -SensorLimit	&& SensorY <= SensorLimit	&& iSensorDirection != SENSOR_NULL)
		{
			// Releases the key that was pressed on the way into the tilt, then goes back to level.
			if( iSensorDirection == SENSOR_LEFT){
				NativeMessage msg = new NativeMessage(0,0, GAME_KEY_CODE.KEY_CODE_LEFT, 1, KEYUP);
				msg.SendMessage(mHandler);
			}
			else if(iSensorDirection == SENSOR_RIGHT){
				NativeMessage msg = new NativeMessage(0,0, GAME_KEY_CODE.KEY_CODE_RIGHT, 1, KEYUP);
				msg.SendMessage(mHandler);
			}
			iSensorDirection = SENSOR_NULL;
			Log.v("", "=========================SENSOR NULL");
		}
		
		
	}
	
	
	//参数 宽 高 坐标x 坐标y			左边居中
	public static FrameLayout.LayoutParams LeftCenterParams( int w, int h, int coordinateX, int coordinateY ){
		// LEFT|CENTER keeps LEFT horizontally and adds vertical centring; FrameLayout lifts a
		// vertically centred child by its bottomMargin, so coordinateY moves the key up from the
		// middle.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
		layoutParams.bottomMargin = coordinateY;
		layoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
		return layoutParams;
	}
	
	public static FrameLayout.LayoutParams RightCenterParams( int w, int h, int coordinateX, int coordinateY ){
		// Same placement as LeftCenterParams but on the right edge, since RIGHT|CENTER keeps RIGHT
		// plus vertical centring.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
		layoutParams.bottomMargin = coordinateY;
		layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER;
		return layoutParams;
	}
	//参数 宽 高 坐标x 坐标y			底下
	public static FrameLayout.LayoutParams CenterBottomParams( int w, int h, int coordinateX, int coordinateY ){
		// BOTTOM|CENTER resolves to the bottom edge, centred horizontally, and coordinateY raises
		// the key above the bottom.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
		layoutParams.bottomMargin = coordinateY;
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		return layoutParams;
	}
	
	
	
	//参数 宽 高 坐标x 坐标y				左边
	public static FrameLayout.LayoutParams LeftBottomParams(int w, int h,int coordinateX ,int coordinateY ){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        // The margins offset the key from the bottom-left corner; for example (20, 30) puts it 20
        // px from the left and 30 px above the bottom.
        layoutParams.leftMargin		= coordinateX;
		layoutParams.bottomMargin   = coordinateY;
		layoutParams.gravity 		= Gravity.BOTTOM | Gravity.LEFT;
        return layoutParams;
    }
	
	
	//参数 宽 高 坐标x 坐标y		右边
	public static FrameLayout.LayoutParams RightBottomParams(int w, int h, int coordinateX ,int coordinateY ){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        // Mirrors LeftBottomParams, with coordinateX measured in from the right edge.
        layoutParams.rightMargin	= coordinateX;
		layoutParams.bottomMargin	= coordinateY;
		layoutParams.gravity 		= Gravity.BOTTOM | Gravity.RIGHT;
        return layoutParams;
    }
	
	/**
	 * An inner class, not static, so UpdataKeyFrame can post to the controller's mHandler.
	 */
	public class KeyLayout extends FrameLayout {
		/**
		 * Chooses what the next UpdataKeyFrame does: true presses and false releases.
		 */
		private boolean bClick 		= false;
		public float touchpart_x;
		public float touchpart_y;
		public int mKeyCode 		= -1;
		public int mKeyIcon 		= -1;
		/**
		 * The value -1 means no pointer holds this key. Any other value is the id of the
		 * pointer that pressed it.
		 */
		public int point_Id			= -1;
		
		public KeyLayout(Context cContext, int iKeyCode, int iKeyIcon ) {
			super(cContext);
			mKeyCode = iKeyCode;
			mKeyIcon = iKeyIcon;
			// The icon is a drawable resource id that becomes the key's background.
			this.setBackgroundResource( mKeyIcon );
		}
		
		public void setClick(boolean isClick){
			bClick = isClick;
		}

		/**
		 * Applies one press or one release. A press grows the view by 4 px each way and sends
		 * KEYDOWN for mKeyCode; a release shrinks it by 4 px and sends KEYUP, so a matched pair
		 * leaves the size unchanged. It then flips bClick. The touch handlers call setClick first
		 * so the intended branch runs. The cast needs FrameLayout.LayoutParams to be set on the
		 * view already.
		 */
		public void UpdataKeyFrame() {
			if (bClick) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
				layoutParams.width		+= 4;
				layoutParams.height		+= 4;
				setLayoutParams(layoutParams);
				
				NativeMessage msg = new NativeMessage(0,0, mKeyCode, 1, KEYDOWN);
				msg.SendMessage(mHandler);
				
				bClick = false;
			} else {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
				layoutParams.width		-= 4;
				layoutParams.height		-= 4;
				setLayoutParams(layoutParams);
				
				NativeMessage msg = new NativeMessage(0,0, mKeyCode, 1, KEYUP);
				msg.SendMessage(mHandler);
				
				bClick = true;
			}
		}
	}
	

	//判断按钮是否有按下
	public boolean DetectBtnPress(){
		KeyLayout keyLayout = null;
		boolean bPressed = false;
		// Returns true as soon as any key holds a pointer; an empty list gives false.
		for (int j = 0; j < mKeyList.size(); j++) {

			keyLayout = mKeyList.get(j);
			if( keyLayout.point_Id != -1 )
				{
					bPressed = true;
					break;
				}
		}
		return bPressed;
	}

	@SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent event) {
		boolean Touch = false;
		final int action = event.getAction();
		// The pointer index comes from the action's high bits; for ACTION_DOWN and ACTION_UP it is
		// 0.
		int point_index = ( action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT );
		int point_x = 0;
		int point_y = 0;
		
		// An index past the pointer count means nothing is handled.
		if( point_index >= event.getPointerCount() )
			return Touch;
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				point_x = (int)event.getX( point_index );
				point_y = (int)event.getY( point_index );
				KeyLayout keyLayout = null;
					for (int j = 0; j < mKeyList.size(); j++) {

						keyLayout = mKeyList.get(j);
						// The strict comparisons leave the edges outside the key. getLeft and the
						// other bounds are in the parent's coordinates, so the event must be in
						// that same space.
						if ( point_x > keyLayout.getLeft()	&& point_x < keyLayout.getRight() && 
							 point_y > keyLayout.getTop()	&& point_y < keyLayout.getBottom())  
						{
							keyLayout.setClick(true);
							keyLayout.touchpart_x = point_x;
							keyLayout.touchpart_y = point_y;
							// Storing the pointer id, not the index, lets ACTION_POINTER_UP find
							// this key after other fingers shift the indices.
							keyLayout.point_Id    = event.getPointerId( point_index );
							keyLayout.UpdataKeyFrame();
							 Touch = true;
							break;
						}
					}
					
				break;
			}
			
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				KeyLayout keyLayout = null;
				for (int j = 0; j < mKeyList.size(); j++) {

					keyLayout = mKeyList.get(j);
					// ACTION_UP means the last finger has left, and ACTION_CANCEL ends the gesture,
					// so the first key still holding a pointer is released.
					if ( keyLayout.point_Id != -1  ) 
						{
							keyLayout.setClick(false);
		 					keyLayout.UpdataKeyFrame();
		 					 keyLayout.point_Id = -1;
		 					Touch = true;
		 					break;
						}
				}
				
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:{
				KeyLayout keyLayout = null;
				for (int j = 0; j < mKeyList.size(); j++) {

					keyLayout = mKeyList.get(j);
					// Only the key held by the lifted pointer is released; other held keys stay
					// down.
					if ( keyLayout.point_Id == event.getPointerId( point_index )  ) 
						{
							keyLayout.setClick(false);
		 					keyLayout.UpdataKeyFrame();
		 					keyLayout.point_Id = -1;
		 					 Touch = true;
		 					break;
						}
				}
			}
				
				break;
			// Moves are ignored, so sliding a finger onto another key neither presses nor releases
			// anything.
			case MotionEvent.ACTION_MOVE:{
				
			}
		}
		
		// True only when a key was pressed or released.
		return Touch;
	}

}
