/*
 * Carries the engine's output to the screen through GL. On surface creation the renderer makes an
 * external OES texture and a copy program, wraps the texture in a SurfaceTexture and a Surface,
 * and hands both to the engine through l.e. Each frame the engine queues there triggers
 * onFrameAvailable, which asks the view to render; onDrawFrame then latches that frame with
 * updateTexImage and draws it as one strip over the whole view. onSurfaceCreated must run before
 * the other callbacks, because they use the texture and program it makes.
 */
package com.solvono.grand;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.unity3d.lib.l;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameSurface {

	/**
	 * The engine draws into a Surface on an external texture; each frame copies that texture over
	 * the whole view.
	 */
	public static class Renderer implements GLSurfaceView.Renderer,
			SurfaceTexture.OnFrameAvailableListener {
		/**
		 * Holds the SurfaceTexture from the most recent onSurfaceCreated of any renderer, so only
		 * that one can be detached from outside.
		 */
		private static SurfaceTexture sSurfaceTexture;

		private static final String VERTEX_SHADER =
				"attribute vec4 aPosition;\n" +
				"attribute vec2 aTexCoord;\n" +
				"varying vec2 vTexCoord;\n" +
				"void main() {\n" +
				"  gl_Position = aPosition;\n" +
				"  vTexCoord = aTexCoord;\n" +
				"}\n";
		private static final String FRAGMENT_SHADER =
				"#extension GL_OES_EGL_image_external : require\n" +
				"precision mediump float;\n" +
				"varying vec2 vTexCoord;\n" +
				"uniform samplerExternalOES uTexture;\n" +
				"void main() {\n" +
				"  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
				"}\n";
		// x, y, s, t for a strip covering the view; t is flipped, as textures start at the bottom.
		private static final float[] QUAD = {
				-1f, -1f, 0f, 0f,
				1f, -1f, 1f, 0f,
				-1f, 1f, 0f, 1f,
				1f, 1f, 1f, 1f,
		};

		private final GLSurfaceView mView;
		private final FloatBuffer mQuad;
		private SurfaceTexture mSurfaceTexture;
		private Surface mSurface;
		private int mTexture;
		private int mProgram;

		public Renderer(GLSurfaceView view) {
			mView = view;
			// A direct buffer in native order, as glVertexAttribPointer needs; 16 floats of 4
			// bytes each make 64 bytes.
			mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder())
					.asFloatBuffer();
			// Rewinds after put, so reads start at the first vertex.
			mQuad.put(QUAD).position(0);
		}

		/**
		 * Stops new frames from requesting renders; before the first onSurfaceCreated there is
		 * nothing to detach and the call does nothing.
		 */
		public static void removeOnFrameAvailableListener() {
			if (sSurfaceTexture != null) {
				sSurfaceTexture.setOnFrameAvailableListener(null);
			}
		}

		/**
		 * Runs on the GL thread whenever a new EGL context is made, and a new context has lost any
		 * earlier texture and program, so both are rebuilt here.
		 */
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			mTexture = textures[0];
			// External OES is the only target a SurfaceTexture can fill; its filtering and
			// clamping are set once, while the texture is bound.
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			mProgram = GLES20.glCreateProgram();
			GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
			GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
			GLES20.glLinkProgram(mProgram);

			// A Surface left from an earlier context is released together with its SurfaceTexture
			// before the new pair replaces them.
			if (mSurface != null) {
				mSurface.release();
				mSurfaceTexture.release();
			}
			mSurfaceTexture = new SurfaceTexture(mTexture);
			mSurfaceTexture.setOnFrameAvailableListener(this);
			sSurfaceTexture = mSurfaceTexture;
			mSurface = new Surface(mSurfaceTexture);
			// Passes the view's current width, not the GL surface's size, and no height.
			l.e(mSurface, mView.getWidth(), mSurfaceTexture);
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GLES20.glViewport(0, 0, width, height);
			// Sizes the producer's buffers to the view, so a 320 by 470 view gets 320 by 470
			// frames and each texel maps to one pixel.
			mSurfaceTexture.setDefaultBufferSize(width, height);
		}

		public void onDrawFrame(GL10 gl) {
			// Latches the newest queued frame into mTexture; this must run on the thread that owns
			// the GL context.
			mSurfaceTexture.updateTexImage();
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			GLES20.glUseProgram(mProgram);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture);
			// The sampler reads texture unit 0, the unit made active just above.
			GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTexture"), 0);
			int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
			int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
			// Both attributes read the same interleaved buffer with a 16-byte stride: x and y
			// start at float 0, s and t at float 2, and each pointer call takes the buffer's
			// position at the moment it is made.
			mQuad.position(0);
			GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, mQuad);
			GLES20.glEnableVertexAttribArray(position);
			mQuad.position(2);
			GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, mQuad);
			GLES20.glEnableVertexAttribArray(texCoord);
			// Four vertices drawn as a strip make two triangles that cover clip space from -1 to
			// 1.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}

		/**
		 * SurfaceTexture may call this on any thread; requestRender only marks the view dirty, and
		 * the GL thread then calls onDrawFrame.
		 */
		public void onFrameAvailable(SurfaceTexture surfaceTexture) {
			mView.requestRender();
		}

		/**
		 * Returns the shader handle so onSurfaceCreated can attach it; the compile status is not
		 * read.
		 */
		private static int loadShader(int type, String source) {
			int shader = GLES20.glCreateShader(type);
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			return shader;
		}
	}
}
