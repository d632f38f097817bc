/*
 * Streams 8- or 16-bit PCM through an AudioTrack. OpenSound configures the track and builds a
 * thread with its own looper without starting it; StartSound starts the thread, which calls l.b.
 * Each PlaySound writes a buffer and posts a SoundWorker that calls l.b again on that thread,
 * except while PauseSound's flag is set. CloseSound releases the track and quits the looper.
 */
package com.solvono.grand;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.lib.l;

public class SoundPlayer {
	
	private Thread mSoundThread;
	private AudioTrack m_audioTrack;
    private byte[] buffer;
	private Handler mSoundHandler;
	private boolean bAudioPause = false;

	/**
	 * Returns 1 on success, and 0 for other sample sizes, channel counts other than 1 or 2, or a
	 * track that fails to initialise. A buffer below the minimum is raised to it: 1024 against a
	 * minimum of 4096 becomes 4096.
	 */
	public int OpenSound(int sample_rate, int channel_count,
			int bits_per_sample, int bufferSize) {

		if (m_audioTrack != null ) {
			m_audioTrack.stop();
			m_audioTrack.release();
		}
		
		int format;
		if (bits_per_sample == 16) {
			format = AudioFormat.ENCODING_PCM_16BIT;
		} else if (bits_per_sample == 8) {
			format = AudioFormat.ENCODING_PCM_8BIT;
		} else {
			return 0;
		}
		int channels;
		if (channel_count == 2) {
			channels = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		} else if (channel_count == 1) {
			channels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		} else {
			return 0;
		}
		int min_size = AudioTrack.getMinBufferSize(sample_rate, channels,
				format);

		if (bufferSize < min_size) {
			bufferSize = min_size;
		}

		m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sample_rate,
				channels, format, bufferSize, AudioTrack.MODE_STREAM);

		// A new track that failed to initialize is released and reported as failure.
		if (m_audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			m_audioTrack.release();
			m_audioTrack = null;
			return 0;
		}

		m_audioTrack.play();
		
		mSoundThread = new Thread() {

			@Override
			public void run() {

				Looper.prepare();
				// mSoundHandler stays null until StartSound runs this thread.
				mSoundHandler = new Handler();
				l.b();
				Looper.loop();
			}

		};



		return 1;
	}

	public int PlaySound(int length, byte[] buffer) {
		int ret = 0;
		if (!bAudioPause && m_audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
			ret = m_audioTrack.write(buffer, 0, length);
		if (bAudioPause)
			ret = 0;
		else
			mSoundHandler.post(new SoundWorker());

		return ret;
	}

	public void StartSound() {
		if (!mSoundThread.isAlive())
			mSoundThread.start();
		else
			mSoundHandler.post(new SoundWorker());
		
	}

	public void CloseSound() {
		
	    if (m_audioTrack != null ) {
			m_audioTrack.stop();
			m_audioTrack.release();
		}

		m_audioTrack = null;
		
		if (mSoundHandler != null)
			mSoundHandler.getLooper().quit();
	}

	public void PauseSound() {
		bAudioPause = true;
	}

	public void ResumeSound() {
		bAudioPause = false;
	}

	private class SoundWorker implements Runnable {

		public void run() {
			l.b();
		}
	}

}
