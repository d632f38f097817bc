/*
 * Hosts the game in one activity: setShowview fills a FrameLayout with a game surface, a
 * top-centre AdMob banner and a KeyPadController, which also receives accelerometer readings.
 * Touch gestures become NativeMessage objects posted to the front of MessageHandler's queue, whose
 * handleMessage passes their fields to l.m; the same handler runs timer and stage messages.
 * Interstitials load through the static interAd and show from onAdLoaded. They are requested at
 * start-up, on the back key and by mCtrlHandler codes, and an Umeng online value sets how often
 * level codes request one.
 */
package com.solvono.grand;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.lib.l;

public class GameActivity extends Activity implements
        GestureDetector.OnGestureListener {
	private SensorManager sensorMgr;
	private Sensor sensor;
	private SensorEventListener lSensorListener;

	public static GameGLSurfaceView mGLSurfaceView;
	public static GameSurfaceView mSurfaceView;
	/**
	 * Created in onCreate and also handed to l.messageHandler; NativeMessage input, timer ticks
	 * and stage messages all arrive here.
	 */
	public static MessageHandler mHandler;
	public static GameActivity currentActivity;

	public static String dir;
	public static int version;

	
	public FrameLayout mGameLayout;
	private GestureDetector gestureScanner;
	
	private final int iAdmobBannerLocal = ADMOB_BANNER.CENTER_TOP;
	private boolean bExitAdmobFlg = false;
	
	private static int umIsAdBanner = 0;
	
	/**
	 * Percent threshold for AdsDisProb; umeng() replaces the initial 50 with the online
	 * inter_probability value, or with 100 when that value is blank.
	 */
	private static int iUmAdsMiddPro = 50; 
	private static final String ADS_INTER = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	private static final String ADS_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
	public static KeyPadController mKeyPad = null;
	/**
	 * Values for NativeMessage.touchMode: BOTH in the key pad's no-key and once-down-click modes,
	 * TOUCH otherwise.
	 */
	private static final int BOTH_KIND_MESSAGE = 2;
	private static final int TOUCH_KIND_MESSAGE = 0;
	/**
	 * Created by AdMobInterstitialInit; AdMobInterstitialDisplay needs that to have run first.
	 */
	private static InterstitialAd interAd;
	public static AdView adView;
	
	public static final class HANDLER_CODE{
		public static final int HANDLER_CODE_BACK_LEVEL_EN = 	 1;
		public static final int HANDLER_CODE_START_EN = 		 100;
		public static final int HANDLER_CODE_MORE_EN =           101;
		public static final int HANDLER_CODE_PAUSE_EN = 		 102;
		public static final int HANDLER_CODE_AUTO_EN =           108;	
	}
	
	public static final class ADMOB_BANNER {
		public static final int LEFT_TOP = 0x0033;
		public static final int CENTER_TOP = 0x0031;
		public static final int RIGHT_TOP = 0x0035;
		
		public static final int LEFT_BOTTOM = 0x0053;
		public static final int CENTER_BOTTOM = 0x0051;
		public static final int RIGHT_BOTTOM = 0x0055;
		
	}
	
	/**
	 * Bound to the looper of the thread that initialises the class. START does nothing, PAUSE and
	 * MORE always load an interstitial, and codes 1 to 99 load one only when AdsDisProb passes.
	 */
	public static Handler mCtrlHandler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == HANDLER_CODE.HANDLER_CODE_START_EN)
			{
			
			}else if (msg.what == HANDLER_CODE.HANDLER_CODE_PAUSE_EN)
			{
				AdMobInterstitialDisplay();
			}
			else if (msg.what == HANDLER_CODE.HANDLER_CODE_MORE_EN)
			{
				
				Log.e("101","loaded");
				AdMobInterstitialDisplay();
			}
			else if ( msg.what >= 1 && msg.what < 100  && AdsDisProb())
			{
				AdMobInterstitialDisplay();
			}
		}
	}; 

	/**
	 * umeng() must run before any ad decision so the probability is set, and AdMobInterstitialInit
	 * must run before AdMobInterstitialDisplay, which uses interAd; the load started here is shown
	 * by onAdLoaded as soon as it arrives.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		mGameLayout = new FrameLayout(this);
		
		umeng();
		
		AdMobInterstitialInit();
		AdMobInterstitialDisplay();
		
		MobclickAgent.updateOnlineConfig(this);  //友盟配置是否有更新
		
		currentActivity = this;
		dir = getFilesDir().getAbsolutePath();
		version = Build.VERSION.SDK_INT;
		gestureScanner = new GestureDetector(getBaseContext(), this);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		mHandler = new MessageHandler();
		l.messageHandler = mHandler;
		l.mainActivity = this;
		l.i(getApplicationContext(), 
				dm.widthPixels,
				dm.heightPixels,
				1,
				1,
				0);

		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		lSensorListener = new SensorEventListener() {

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			public void onSensorChanged(SensorEvent event) {
				mKeyPad.onSensorChanged(event);
			}
		};
		sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorMgr.registerListener(lSensorListener, sensor,
				SensorManager.SENSOR_DELAY_GAME);

		
		PublicMarkeyProcess();
	}
	
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch(errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}

	
	/**
	 * Null or blank text returns retval; anything else is trimmed and parsed, so non-numeric text
	 * throws NumberFormatException. Example: " 42 " gives 42.
	 */
	public static int StrToInt(String strObj,int retval) {
		
		if ((strObj == null) || (strObj.trim().length() <= 0)) {
			return retval;
		}
		
		return Integer.parseInt(strObj.trim());
	}
	
	private void umeng() {
	
		iUmAdsMiddPro = StrToInt(MobclickAgent.getConfigParams(this, "inter_probability"),100);
		
		umIsAdBanner = StrToInt(MobclickAgent.getConfigParams(this, "is_ad_banner"),0);
	}
	
	/**
	 * The draw (int)(Math.random()*101) is 0 to 100 and passes when it is at most iUmAdsMiddPro:
	 * with 50, 51 of 101 values pass; with 100 all pass.
	 */
	private static boolean AdsDisProb() {
		
		int iTmpData;
				
		iTmpData = (int)(Math.random()*101);
				
		if (iTmpData <= iUmAdsMiddPro) {
			return true;
		}else {
			
			return false;
		}
	}
	
	private void PublicMarkeyProcess() {
		
		try {
			getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Each call replaces the static interAd with a new one tied to this activity; its listener
	 * shows the ad the moment a load completes, and a failure is only logged with getErrorReason's
	 * label.
	 */
	public void AdMobInterstitialInit() {
		
        interAd = new InterstitialAd(this);   
        interAd.setAdUnitId(ADS_INTER);

        AdListener listener = new AdListener()
        {
        	
            @Override
            public void onAdLoaded() {
                Log.d("onAdLoaded","onAdLoaded");
                interAd.show();
            }
            
            @Override
            public void onAdFailedToLoad(int errorCode) {
                String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));
                Log.d("onAdFailedToLoad",message);
            }
        };
        interAd.setAdListener(listener);
        
    }

    public static void AdMobInterstitialDisplay() {
    	AdRequest adRequest = new AdRequest.Builder().build();
        interAd.loadAd(adRequest);
    }
	
	private void ExitGameFrameSys() {
		finish();  
		l.o();
	}
	
/**
 * 0 creates GameSurfaceView, any other value GameGLSurfaceView. The surface is added before the
 * banner, so the FrameLayout draws the banner over it, and the key pad is built last with the
 * layout holding both.
 */
public void setShowview(int show) {
		if (show == 0) {
			mSurfaceView = new GameSurfaceView(this);
			mGameLayout.addView(mSurfaceView);
		}else {
			mGLSurfaceView = new GameGLSurfaceView(this);  
			mGameLayout.addView(mGLSurfaceView);
		}
			setContentView(mGameLayout);
				
			AddAdBanner();
			
			mKeyPad = new KeyPadController(this, mGameLayout,mHandler);
	}

	public void showSoftKeyboard() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		l.h();
		sensorMgr.unregisterListener(lSensorListener);
		MobclickAgent.onPause(this);
		if (adView != null ) {
			adView.pause();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		l.j();
		sensorMgr.registerListener(lSensorListener, sensor,
				SensorManager.SENSOR_DELAY_GAME);
		MobclickAgent.onResume(this);
		
		if (adView != null ) {
			adView.resume();
		}
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
        	adView.destroy();
        }
	}

	/**
	 * Set on the first back press and never cleared, so later back presses are consumed and do
	 * nothing.
	 */
	private boolean bKeyBackFlag = false;
	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
		   boolean handled = true;
		   if ((KeyEvent.KEYCODE_BACK == keyCode)) { 
		        if (!bKeyBackFlag) {
		        	bKeyBackFlag = true;
		        	AdMobInterstitialDisplay();	 
		        	
		        	ExitGameFrameSys();
		        	
		        	AdMobInterstitialDisplay();
		        	
		        }
	      } else {
	    	  handled = super.onKeyDown(keyCode, event);
	      }
		
	      return handled;
	   }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An event the enabled key pad claims gets base Activity handling and skips the gesture
		// path. Otherwise ACTION_UP goes straight to onUp and every other action goes to
		// gestureScanner.
		if(mKeyPad != null && mKeyPad.isEnable) {
			if(mKeyPad.onTouchEvent(event)) {
				return super.onTouchEvent(event);
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			return onUp(event);
		}
		return gestureScanner.onTouchEvent(event);
	}

	// ********************implements OnGestureListener
	@Override
	public boolean onDown(MotionEvent e) {
		NativeMessage m;
        // No-key and once-down-click modes tag the event BOTH, other modes TOUCH; the key value is
        // always KeyPadController.iTouchKeyVal.
        if(KeyPadController.bStartNoKeyMode) {
        	m = new NativeMessage((int) (e.getX()), (int) (e.getY()),
                      KeyPadController.iTouchKeyVal, BOTH_KIND_MESSAGE, TOUCH_DOWN);
        }else if(KeyPadController.bStartOnceDownClickMode) {
        	   m = new NativeMessage((int) (e.getX()), (int) (e.getY()),
                       KeyPadController.iTouchKeyVal, BOTH_KIND_MESSAGE, TOUCH_DOWN);
        }else {
           m = new NativeMessage((int) (e.getX()), (int) (e.getY()),
                   KeyPadController.iTouchKeyVal, TOUCH_KIND_MESSAGE, TOUCH_DOWN);
        }
		m.SendMessage(mHandler);
		return false;
	}

	/**
	 * Unlike onDown, only no-key mode sends BOTH, so a release in once-down-click mode is tagged
	 * TOUCH. Returning true makes onTouchEvent report the up event consumed.
	 */
	public boolean onUp(MotionEvent e) {
		NativeMessage m;
        if(KeyPadController.bStartNoKeyMode) {
     	   m = new NativeMessage((int) (e.getX()), (int) (e.getY()),
                   KeyPadController.iTouchKeyVal, BOTH_KIND_MESSAGE, TOUCH_UP);
        }else {
     	   m = new NativeMessage((int) (e.getX()), (int) (e.getY()),
                   KeyPadController.iTouchKeyVal, TOUCH_KIND_MESSAGE, TOUCH_UP);
        }
		m.SendMessage(mHandler);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		NativeMessage m;
        // A fling is reported as a release at its end point e2, with the same mode rule as onUp.
        if(KeyPadController.bStartNoKeyMode) {
     	   m = new NativeMessage((int) (e2.getX()), (int) (e2.getY()),
                KeyPadController.iTouchKeyVal, BOTH_KIND_MESSAGE, TOUCH_UP);
        }else {
     	   m = new NativeMessage((int) (e2.getX()), (int) (e2.getY()),
                KeyPadController.iTouchKeyVal, TOUCH_KIND_MESSAGE, TOUCH_UP);
         }
         m.SendMessage(mHandler);
         return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Each scroll step sends e2's position as TOUCH_MOVE with key 0 and TOUCH mode, whatever
		// the key pad mode.
		NativeMessage m = new NativeMessage((int) (e2.getX()),
				(int) (e2.getY()), 0, TOUCH_KIND_MESSAGE, TOUCH_MOVE);
		m.SendMessage(mHandler);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		NativeMessage m = new NativeMessage((int) (e.getX()), (int) (e.getY()),
				0, TOUCH_KIND_MESSAGE, TOUCH_UP);
		m.SendMessage(mHandler);
		return false;
	}

	public static final int TOUCH_DOWN = 0;

	public static final int TOUCH_UP = 1;

	public static final int TOUCH_MOVE = 2;
	
	
	/**
	 * Each call makes a new AdView and stores it in the static adView used by onPause, onResume
	 * and onDestroy. The banner is drawn at 80% opacity from API 11, where View.setAlpha exists,
	 * and stays opaque below that.
	 */
	@SuppressLint("NewApi")
	public void AddAdBanner() {
		
		adView = new AdView(this);
		adView.setAdUnitId(ADS_BANNER); 
		adView.setAdSize(AdSize.BANNER);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
			
		FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		adLayoutParams.gravity = ADMOB_BANNER.CENTER_TOP;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			adView.setAlpha(0.8f);
		}
		
		mGameLayout.addView(adView, adLayoutParams);
	    
	}
	
	/**
	 * Created on the main thread in onCreate, so all three message kinds run there: timer ticks
	 * call l.a unless paused, input passes a NativeMessage's fields to l.m, and stage messages
	 * call l.w.
	 */
	public class MessageHandler extends Handler {
		/**
		 * Must equal NativeMessage's own INPUT_MESSAGE, since NativeMessage builds the messages
		 * this case reads.
		 */
		private static final int INPUT_MESSAGE = 2;
		private static final int ONSTAGE_MESSGE = 3;
		private static final int TIMER_MESSAGE = 1;
		private boolean mTimerPaused;
		/**
		 * mHasDeferredTimers records a tick that arrived while paused; mHasInstantTimer keeps
		 * zero-delay ticks from piling up.
		 */
		private boolean mHasDeferredTimers;
		private boolean mHasInstantTimer = false;
		
		/**
		 * A zero or negative delay queues at most one pending tick until it fires or
		 * stopSharedTimer clears the flag, while a positive delay always queues another. Example:
		 * setSharedTimer(0) twice queues one message, setSharedTimer(16) twice queues two.
		 */
		public void setSharedTimer(long timemillis) {
			if(timemillis <= 0) {
				if(!mHasInstantTimer) {
					mHasInstantTimer = true;
					Message msg = this.obtainMessage(TIMER_MESSAGE);
					this.sendMessageDelayed(msg, timemillis);	
				}
			}else {
				Message msg = this.obtainMessage(TIMER_MESSAGE);
				this.sendMessageDelayed(msg, timemillis);	
			}
		}

		/**
		 * Also resets both flags, so a later zero-delay call can queue again and resume fires
		 * nothing deferred earlier.
		 */
		public void stopSharedTimer() {
			this.removeMessages(TIMER_MESSAGE);
			mHasInstantTimer = false;
			mHasDeferredTimers = false;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_MESSAGE:
				/*
				 * If the timer is paused, we defer processing any subsequent
				 * timers until the timer is resumed.
				 */
				if (mTimerPaused) {
					mHasDeferredTimers = true;
				} else {
					fireSharedTimer();
				}
				break;
			case INPUT_MESSAGE:
				NativeMessage m = (NativeMessage) msg.obj;
				l.m(m.touchX, m.touchY, m.keyValue, m.touchMode,
						m.touchAction);

				// NativeMessage posts at the front of the queue, so the message just handled is
				// the most recently sent one; this drops older input still waiting.
				removeMessages(INPUT_MESSAGE);
				break;
			case ONSTAGE_MESSGE:
				l.w();
				break;
			default:
				break;
			}
		}

		private void fireSharedTimer() {
			// Cleared before l.a, so a zero-delay setSharedTimer call made during l.a can queue a
			// new tick.
			mHasInstantTimer = false;
			l.a();
		}

		public void pause() {
			if( !mTimerPaused ) {
				mTimerPaused = true;
				mHasDeferredTimers = false;
			}
		}

		public void resume() {
			if( mTimerPaused ) {
				mTimerPaused = false;
				// However many ticks arrived while paused, exactly one fires on resume.
				if( mHasDeferredTimers ) {
					mHasDeferredTimers = false;
					fireSharedTimer();
				}
			}
		}
	}
}
