/*
 * Gives the engine this plain view's Surface and new width through l.e on every surfaceChanged,
 * with null in place of the SurfaceTexture the GL path passes. Creating and destroying the surface
 * do nothing here.
 */
package com.solvono.grand;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.unity3d.lib.l;

/**
 * The engine draws straight into this view's surface, which it gets each time the surface changes.
 */
public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	public GameSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		l.e(holder.getSurface(), width, null);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
