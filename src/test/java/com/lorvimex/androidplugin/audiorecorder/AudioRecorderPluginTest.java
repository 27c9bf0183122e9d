package com.lorvimex.androidplugin.audiorecorder;

import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;
import com.lorvimex.androidplugin.Host;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaRecorder.*;
import static org.robolectric.util.ReflectionHelpers.*;

/** AudioRecorderPlugin's calls as a Unity game makes them. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderPluginTest {
	private final String ext = Environment.getExternalStorageDirectory().getAbsolutePath();

	@Before
	public void start() {
		Host.start();
		new AudioRecorderPlugin();
	}

	private static <T> T mic(String field) {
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
		assertTrue(shadowOf(pool).getPathPlaybacks(path).isEmpty());
		shadowOf(pool).notifyPathLoaded(path, true);
		AudioRecorderPlugin.playAudioRecord(2.5f);
		AudioRecorderPlugin.playAudioRecord(1f);
		List<Playback> played = shadowOf(pool).getPathPlaybacks(path);
		assertEquals(1, played.size());
		assertEquals(1.9f, played.get(0).rate, 0);
		AudioRecorderPlugin.stopAudioRecordPlay();
		AudioRecorderPlugin.playAudioRecord(1f);
		AudioRecorderPlugin.pauseAudioRecordPlay();
		AudioRecorderPlugin.playAudioRecord(1f);
		AudioRecorderPlugin.releaseAudio();
		AudioRecorderPlugin.playAudioRecord(1f);
		assertEquals(4, shadowOf(pool).getPathPlaybacks(path).size());
	}
}
