/*
 * Drives AudioRecorderPlugin's static methods the way a game would, reading fields of the plugin's
 * static micRecorder by reflection. Pool numbers each playback stream and logs stop and pause
 * calls, and Recorder makes stop() throw on demand. The tests cover the output path for a relative
 * and an absolute directory. They check that playback starts only after loading, at a clamped
 * rate, one stream at a time, with stop, pause and release. They also check that recording works
 * again after a failed stop or a release.
 */
package com.lorvimex.androidplugin.audiorecorder;

import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;
import com.lorvimex.androidplugin.Host;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaRecorder.*;
import static org.robolectric.util.ReflectionHelpers.*;

/** AudioRecorderPlugin's calls as a Unity game makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioRecorderPluginTest.Pool.class, AudioRecorderPluginTest.Recorder.class})
public class AudioRecorderPluginTest {
	// Relative directories are resolved under this path.
	private final String ext = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** Gives each playback a stream id of its own and records what is stopped or paused. */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool {
		static final List<String> streams = new ArrayList<>();

		@Implementation
		protected int _play(int sound, float left, float right, int priority, int loop, float rate, int player) {
			// Adds 76 to the shadow's stream id, so stop and pause log 77 in these tests.
			return super._play(sound, left, right, priority, loop, rate, player) + 76;
		}

		@Implementation
		protected void stop(int stream) { streams.add("stop " + stream); }

		@Implementation
		protected void pause(int stream) { streams.add("pause " + stream); }
	}

	/** stop() throws, as a real recorder's does when nothing was recorded yet. */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		/**
		 * Static, so a test can set it after the recorder exists.
		 */
		static boolean nothingRecorded;

		@Implementation
		protected void stop() {
			if (nothingRecorded) throw new RuntimeException("stop failed");
			super.stop();
		}
	}

	@Before
	public void start() {
		// The shadows' static state outlives each test, so it is reset here.
		Pool.streams.clear();
		Recorder.nothingRecorded = false;
		Host.start();
		new AudioRecorderPlugin();
	}

	private static <T> T mic(String field) {
		// Reads a private field of micRecorder; the cast to T is unchecked.
		return getField(getStaticField(AudioRecorderPlugin.class, "micRecorder"), field);
	}

	private static String recordTo(String dir, boolean persistent) {
		AudioRecorderPlugin.initAudioRecorder(dir, "take", persistent);
		AudioRecorderPlugin.startAudioRecord();
		MediaRecorder r = mic("myRecorder");
		assertEquals(STATE_RECORDING, shadowOf(r).getState());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(r).getAudioSource());
		AudioRecorderPlugin.stopAudioRecord();
		assertEquals(STATE_RELEASED, shadowOf(r).getState());
		return shadowOf(r).getOutputPath();
	}

	@Test
	public void recordsToThe3gppFile() {
		// "rec/" with persistent false lands under external storage, and the directory is created.
		// "/keep" with persistent true is used as given, with a slash added before take.3gpp.
		assertEquals(ext + "/rec/take.3gpp", recordTo("rec/", false));
		assertTrue(new File(ext, "rec").isDirectory());
		assertEquals("/keep/take.3gpp", recordTo("/keep", true));
	}

	@Test
	public void playsOnceAtClampedPitchUntilStopPauseOrRelease() {
		AudioRecorderPlugin.initAudioRecorder("rec/", "take", false);
		AudioRecorderPlugin.loadRecordedAudio();
		String path = ext + "/rec/take.3gpp";
		SoundPool pool = mic("soundPool");
		AudioRecorderPlugin.playAudioRecord(1f);
		// Before the sound has loaded, play starts nothing.
		assertTrue(shadowOf(pool).getPathPlaybacks(path).isEmpty());
		shadowOf(pool).notifyPathLoaded(path, true);
		AudioRecorderPlugin.playAudioRecord(2.5f);
		// 2.5 is clamped to 1.9, and the play with rate 1 that follows starts nothing while that
		// stream plays.
		AudioRecorderPlugin.playAudioRecord(1f);
		List<Playback> played = shadowOf(pool).getPathPlaybacks(path);
		assertEquals(1, played.size());
		assertEquals(1.9f, played.get(0).rate, 0);
		// Stop and pause each reach stream 77 and let the plugin play again: playbacks at 2.5,
		// after stop and after pause make three.
		AudioRecorderPlugin.stopAudioRecordPlay();
		AudioRecorderPlugin.playAudioRecord(1f);
		AudioRecorderPlugin.pauseAudioRecordPlay();
		AudioRecorderPlugin.playAudioRecord(1f);
		assertEquals(asList("stop 77", "pause 77"), Pool.streams);
		AudioRecorderPlugin.releaseAudio();
		assertNull(mic("soundPool"));
		// Once released, the pool field is null and play adds no playback, so the count stays 3.
		AudioRecorderPlugin.playAudioRecord(1f);
		assertEquals(3, shadowOf(pool).getPathPlaybacks(path).size());
	}

	@Test
	public void recordsAgainAfterAFailedStopOrARelease() {
		AudioRecorderPlugin.initAudioRecorder("rec/", "take", false);
		AudioRecorderPlugin.startAudioRecord();
		MediaRecorder first = mic("myRecorder");
		// Makes the next stop throw, as when nothing was captured yet.
		Recorder.nothingRecorded = true;
		AudioRecorderPlugin.stopAudioRecord();
		// Even when stop throws, the recorder ends released, and the next start builds a new one.
		assertEquals(STATE_RELEASED, shadowOf(first).getState());
		AudioRecorderPlugin.startAudioRecord();
		MediaRecorder second = mic("myRecorder");
		assertEquals(STATE_RECORDING, shadowOf(second).getState());
		// releaseAudio also releases an active recorder, and a later start records again.
		AudioRecorderPlugin.releaseAudio();
		assertEquals(STATE_RELEASED, shadowOf(second).getState());
		AudioRecorderPlugin.startAudioRecord();
		assertEquals(STATE_RECORDING, shadowOf((MediaRecorder) mic("myRecorder")).getState());
	}
}
