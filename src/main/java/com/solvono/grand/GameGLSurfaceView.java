/*
 * Sets up the GL view for GameSurface.Renderer: the client version must be set before setRenderer
 * starts the render thread, and the render mode can only be set after it.
 */
package com.solvono.grand;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * A GLES 2 view that renders only when asked: by the engine through l.n(), or by a new frame of
 * the renderer's texture.
 */
public class GameGLSurfaceView extends GLSurfaceView {

	public GameGLSurfaceView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new GameSurface.Renderer(this));
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
}
