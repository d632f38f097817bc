/*
 * Tests the sound path, in which the engine opens an AudioTrack through SoundPlayer and a separate
 * thread keeps writing to it. ShadowAudioTrack reports each write to a listener, which records the
 * data, the track and the writing thread. The lists are copy-on-write because the sound thread
 * adds to them while the test thread reads them. Feeding runs on a real thread, so the helpers
 * sleep and poll instead of idling a looper.
 */
package com.solvono.grand;

import android.media.AudioTrack;
import android.os.Looper;

import com.unity3d.lib.l;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Sound through SoundPlayer to an AudioTrack, fed by the engine's b() callbacks. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	private final List<byte[]> writes = new CopyOnWriteArrayList<byte[]>();
	private final List<Thread> writers = new CopyOnWriteArrayList<Thread>();
	private AudioTrack track;
	/**
	 * Keeps the last track that received data, so state checks look at the track the game opened.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
		public void onAudioDataWritten(AudioTrack audioTrack, byte[] audioData, android.media.AudioFormat format) {
			track = audioTrack;
			writes.add(audioData);
			writers.add(Thread.currentThread());
		}
	};

	@Before
	public void listen() {
		ShadowAudioTrack.addAudioDataListener(listener);
	}

	@After
	public void stopListening() {
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	@Before
	public void startGame() {
		Robolectric.buildActivity(GameActivity.class).setup();
	}

	private void awaitWrites(int count) throws InterruptedException {
		// Polls up to 100 times, 20 ms apart, about two seconds in all, then fails with the count
		// it saw.
		for (int wait = 0; wait < 100 && writes.size() < count; wait++) {
			Thread.sleep(20);
		}
		assertTrue("writes: " + writes.size(), writes.size() >= count);
	}

	private void assertNoMoreWrites() throws InterruptedException {
		// The first sleep lets writes already under way land; the count must then stay the same
		// over the next 100 ms.
		Thread.sleep(100);
		int count = writes.size();
		Thread.sleep(100);
		assertEquals(count, writes.size());
	}

	@Test
	public void engineOpensSoundAndFeedsItOnTheSoundThread() throws InterruptedException {
		awaitWrites(2);
		// Expected open: 2 channels, 16 bits, 44100 Hz and 4096 bytes, returning 1; each write
		// then carries 4096 bytes.
		assertTrue(GameViewTest.engineCalls().contains("o(2,16,44100,4096) = 1"));
		assertEquals(4096, writes.get(0).length);
		assertNotSame(Looper.getMainLooper().getThread(), writers.get(0));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
	}

	@Test
	public void pauseStopsTheChainAndResumeWithStartBringsItBack() throws InterruptedException {
		awaitWrites(1);
		l.pa();
		assertNoMoreWrites();
		int count = writes.size();
		// Both r and s are called before any further write is awaited.
		l.r();
		l.s();
		awaitWrites(count + 1);
	}

	@Test
	public void engineExitStopsFeedingAndClosesTheTrack() throws InterruptedException {
		awaitWrites(1);
		l.o();
		assertNoMoreWrites();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}

	@Test
	public void reopenRefusesOtherSampleSizesAndChannelCounts() {
		// Closes first so that each o opens anew: 24 bits or 3 channels give 0, while 1 channel of
		// 8 bits at 22050 Hz gives 1.
		l.o();
		assertEquals(0, l.o(2, 24, 44100, 4096));
		assertEquals(0, l.o(3, 16, 44100, 4096));
		assertEquals(1, l.o(1, 8, 22050, 2048));
		l.c();
	}
}
