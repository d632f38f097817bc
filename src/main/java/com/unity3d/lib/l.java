/*
 * Static bridge between the native library loaded as "core" and the Java side. The native methods
 * are entry points into that library, and the other static methods forward to the game activity,
 * the render view, the shared timer and SoundPlayer, or read device facts. All state lives in
 * static fields, so mainActivity and messageHandler must be assigned before the methods that use
 * them run. The device helpers read the first 1024 bytes of files under /sys and /proc and return
 * an empty string when the read fails.
 */
package com.unity3d.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.solvono.grand.GameActivity;
import com.solvono.grand.GameSurface;
import com.solvono.grand.SoundPlayer;

import java.io.FileNotFoundException;

//类名与短名方法、字段由本地库按名称访问，勿改名
public class l {
	private final static String TAG = "funnygame";
	private static SoundPlayer soundPlayer= new SoundPlayer();
	private static byte[] b;
	public static int z;
	public static String d;
	public static GameActivity mainActivity;
	public static GameActivity.MessageHandler messageHandler = null;
	
	static {
		// Runs at class initialisation, so the library is loaded before any native method here is
		// called; if it cannot be found, the class fails to initialise.
		System.loadLibrary("core");
	}
	
	public native static void w();
	public native static void a();
	public native static void o();
	public native static void p();
	public native static void h();
	public native static void b();
	public native static void e(Surface surface, int width, SurfaceTexture st);
	public native static void i(Context context, int screenWidth, int screenHeight, 
			float screenWScale, float screenHScale, float x );
	public native static void j();
	public native static void m(int x, int y, int key, int kind, int action);
	
	
	private static Canvas canvas = null;
	/**
	 * One Canvas is created on first use and then reused.
	 */
	private static Canvas cc() {
		if (canvas == null)
			canvas = new Canvas();
		return canvas;
	}
	
	public static Paint cp() {
		// Returns a new Paint on every call, unlike the cached canvas and bitmap.
		return new Paint();
	}
	
	
	private static Bitmap bitmap = null;
	public static Bitmap cb()
	{
		if( bitmap == null)
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		return bitmap;
	}
		
	public static void sb(){
		// cc() must have run first, because canvas starts out null.
		canvas.setBitmap(bitmap);
	}
	
	
	/**
	 * The constructor does not store its arguments.
	 */
	public l(Context context, int first, int second, int third) {
	}
	
	
	public static void n()
	{
		GameActivity.mGLSurfaceView.requestRender();
	}
	
	public static void t()
	{
		GameSurface.Renderer.removeOnFrameAvailableListener();
	}
	
	//设置背景显示
	public static void u(int type) {
		// Zero selects view 0; any other value selects view 1.
		if (type == 0) {
			mainActivity.setShowview(0);
		} else {
			mainActivity.setShowview(1);
		}
	}

	public static String f() {
		// Gives the class name in slash form, "com/unity3d/lib/l".
		return l.class.getName().replace('.', '/');
	}

	public static String d() {
		// Removes every "/files" from the data directory, so a path ending in "/files" becomes its
		// parent path.
		return GameActivity.dir.replace("/files","");
	}

	public static int z() {
		return GameActivity.version;
	}
	
	public static void t( long timeval )
	{
		// An overload of t(): this one arms the handler's shared timer, and q() stops it.
		messageHandler.setSharedTimer( timeval );
	}
	
	public static void q()
	{
		messageHandler.stopSharedTimer(  );
	}
	
	public static void k( int action)
	{
		// Even with zero delay the message is queued, so the action runs later on the handler's
		// thread rather than inside this call.
		GameActivity.mCtrlHandler.sendEmptyMessageDelayed(action, 0);
		
		Log.e("st",""+ action);
	}
	
	public static int o( int DstChannels, int DstBits, int DstSampleRate, int DstFrame)
	{
		// The arguments are reordered for OpenSound, which takes the sample rate first.
		return soundPlayer.OpenSound(DstSampleRate, DstChannels, DstBits, DstFrame );
	}
	
	public static int pl(int dstDataSize)
	{	
		// Passes the static buffer b to PlaySound together with dstDataSize.
		return soundPlayer.PlaySound(dstDataSize, b);
	}
	
	public static void s()
	{
		soundPlayer.StartSound();
	}
	
	public static void c(){
		soundPlayer.CloseSound();
	}
	
	public static void pa(){
		soundPlayer.PauseSound();
	}
	
	public static void r(){
		soundPlayer.ResumeSound();
	}
		
		      
	      
		public static String getCPUCount(){   
			 java.io.FileInputStream is;   
			 String cpuCount="";   
			 try {    
			  // 获取CPU个数   
			  is = new  java.io.FileInputStream("/sys/devices/system/cpu/present");   
			  byte[] buffer=new byte[1024];   
			  // A single read of up to 1024 bytes; an IOException leaves cpuCount empty.
			  int   len=is.read(buffer,0, buffer.length);   
			  String str="";   
			  int pos1=0;
			  if  (len>=0) {   
			   str= new  String(buffer,0,len);   
			   pos1=str.indexOf("-");   
			  }   
			  // One is added to the number after the dash, so "0-3" gives "4" and "0-11" gives "12".
			  // With no dash, indexOf returns -1, and "0" gives "1".
			  cpuCount=Integer.toString(Integer.parseInt(str.substring(pos1+1).split("\\D")[0])+1);   
			  is.close();   
			  
			  } catch (java.io.IOException e) {    
			  }
			  
			 return cpuCount;
		 
		}   

		  
		public static String getHardwareInfo(){   
			 java.io.FileInputStream is;   
			 String hardware="";   
			 try {    
			  // 获取硬件名称   
			  is = new  java.io.FileInputStream("/proc/cpuinfo");   
			  byte[] buffer=new byte[1024];   
			  int   len=is.read(buffer,0, buffer.length);   
			  String str="";   
			  int pos1=0;
			  if  (len>=0) {   
			   str= new  String(buffer,0,len);   
			   // Takes the trimmed text after the colon on the Hardware line, so "Hardware\t:
			   // abc\n" gives "abc"; with no such line in the first 1024 bytes, the result is
			   // empty.
			   pos1=str.indexOf("Hardware");  
			   if(pos1 >= 0)
			   {
				   pos1=str.indexOf(':', pos1);
				   if(pos1 >= 0)
					   hardware=str.substring(pos1+1, str.indexOf('\n', pos1+1) ).trim();   
			   }
			  }   
			  is.close();   
			  
			  } catch (java.io.IOException e) {    
			  }
			  
			 return hardware;
		 
		}  
		
		public static String getTotalMemory(){   
			 java.io.FileInputStream is;   
			 String totalMemory="";   
			 try {    
			  // 获取总内存   
			  is = new  java.io.FileInputStream("/proc/meminfo");   
			  byte[] buffer=new byte[1024];   
			  int   len=is.read(buffer,0, buffer.length);   
			  String str="";   
			  int pos1=0;
			  if  (len>=0) {   
			   str= new  String(buffer,0,len);   
			   // The same parse on MemTotal, keeping the unit: "MemTotal:  2048 kB" gives "2048
			   // kB".
			   pos1=str.indexOf("MemTotal");  
			   if(pos1 >= 0)
			   {
				   pos1=str.indexOf(':', pos1);
				   if(pos1 >= 0)
					   totalMemory=str.substring(pos1+1, str.indexOf('\n', pos1+1) ).trim();   
			   }
			  }   
			  is.close();   
			  
			  } catch (java.io.IOException e) {    
			  }
			  
			 return totalMemory;
		 
		}    
	

	public static int GetBitsPerPixel(Context context) {
		PixelFormat pixelFormat = new PixelFormat();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Fills pixelFormat from the display's format constant and returns its bits per pixel.
		PixelFormat.getPixelFormatInfo(display.getPixelFormat (), pixelFormat);
		return pixelFormat.bitsPerPixel;
	}

	// 获取键盘类型 
	public static int GetKeyboardType(Context context) {
		Configuration config = context.getResources().getConfiguration();
		// Returns the raw Configuration keyboard constant, not a count.
		return config.keyboard;
	}

	// 屏幕宽度（像素）
	public static int GetScreenHRes(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	// 屏幕高度（像素）
	public static int GetScreenVRes(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	public static int HardKeyboardHidden(Context context) {
		Configuration configuration = context.getResources().getConfiguration();
		// Returns the raw Configuration hardKeyboardHidden constant.
		return configuration.hardKeyboardHidden;
	}

	public static boolean HasTrackBall(Context context) {
		 Configuration config=context.getResources().getConfiguration();
		 return config.navigation==Configuration.NAVIGATION_TRACKBALL;
	}
	
	public static AssetFileDescriptor GetAssetFileDescriptor(Context context, String urlFile) {
		AssetFileDescriptor ret = null;
		try 
		{
			 // Only these six names are served, and any other name returns null. Dots become
			 // underscores to form a raw resource name, so "mm.cfg" opens raw/mm_cfg.
			 if(urlFile.equals("mm.cfg") ||
				urlFile.equals("mms.cfg") ||
				urlFile.equals("oem.cfg") ||
				urlFile.equals("ss.cfg") ||
				urlFile.equals("ss.sgn") ||
				urlFile.equals("oemlayout") ){
				 urlFile = urlFile.replace('.', '_');
				 final String LOCAL_URL = "android.resource://com.example.funnygame/raw/" + urlFile;
				 Uri uri = Uri.parse(LOCAL_URL);
				 
				// A missing resource throws FileNotFoundException, which is caught below so that
				// null comes back.
				ret = context.getContentResolver().openAssetFileDescriptor(uri, "r");
			}
		}
		catch (FileNotFoundException e) {
		}
		return ret;
	}
}
