/*
 * Tests AudioRecorderController on Robolectric with two shadows: Mic fixes the minimum buffer size
 * and captures the AudioRecord that starts, and Track captures the samples and marker an
 * AudioTrack receives. One test plays test.pcm from external storage. Nothing is written while the
 * file is missing or empty; once it holds big-endian 16-bit samples, they reach the track
 * unchanged at 44100 Hz stereo, and the track ends uninitialized after a native event. The other
 * test checks that a stop right after start still leaves the recorder released, polling because
 * recording runs on another thread.
 */
package com.lorvimex.androidplugin.audiorecorder;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;
import com.lorvimex.androidplugin.Host;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callStaticMethod;

/** AudioRecorderController records to test.pcm and plays back one written the way its record() writes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioRecorderControllerTest.Track.class, AudioRecorderControllerTest.Mic.class})
public class AudioRecorderControllerTest {
	/** A microphone whose minimum buffer holds whole stereo frames, as a device's does. */
	@Implements(AudioRecord.class)
	public static class Mic {
		static AudioRecord record;
		@RealObject AudioRecord self;

		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			// 4096 bytes is a whole number of 4-byte stereo 16-bit frames, 1024 of them.
			return 4096;
		}

		@Implementation
		protected int native_start(int event, int session) {
			// Keeps the started AudioRecord so the test can check its state after stop.
			record = self;
			return AudioRecord.SUCCESS;
		}
	}

	@Implements(AudioTrack.class)
	public static class Track extends ShadowAudioTrack {
		static AudioTrack track;
		static short[] written;
		static int marker;
		@RealObject AudioTrack self;

		@Implementation
		protected int native_set_marker_pos(int frames) {
			marker = frames;
			return AudioTrack.SUCCESS;
		}

		@Implementation
		protected int native_write_short(short[] data, int off, int n, int format, boolean blocking) {
			track = self;
			// Copies only the n samples from off, so the test compares exactly what was written.
			written = Arrays.copyOfRange(data, off, off + n);
			return n;
		}
	}

	@Test
	public void playsTheRecordedPcm() throws Exception {
		Track.written = null;
		AudioRecorderController c = new AudioRecorderController(Host.start());
		File pcm = new File(Environment.getExternalStorageDirectory(), "test.pcm");
		// Removes a file left by an earlier run, so the first play sees no file.
		pcm.delete();
		c.playAudioRecord();
		assertNull(Track.written);
		pcm.createNewFile();
		c.playAudioRecord();
		assertNull(Track.written);
		// Eight samples, including both 16-bit extremes. DataOutputStream writes each one
		// big-endian, so the file is 16 bytes.
		short[] samples = {1, -2, 300, -32768, 32767, 0, 7, -7};
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(pcm))) {
			for (short s : samples) out.writeShort(s);
		}
		c.playAudioRecord();
		assertArrayEquals(samples, Track.written);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, Track.track.getPlayState());
		assertEquals(44100, Track.track.getSampleRate());
		assertEquals(2, Track.track.getChannelCount());
		// 8 samples in 2 channels make 4 frames, which is where the marker is set.
		assertEquals(4, Track.marker);
		// Delivers event 3 to the track the way the native layer would. Host.idle() then runs its
		// handling on the main looper.
		callStaticMethod(AudioTrack.class, "postEventFromNative", from(Object.class, new WeakReference<>(Track.track)),
				from(int.class, 3), from(int.class, 0), from(int.class, 0), from(Object.class, null));
		Host.idle();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, Track.track.getState());
	}

	@Test
	public void stoppingRightAfterStartEndsAndReleasesTheRecording() throws Exception {
		Mic.record = null;
		AudioRecorderController c = new AudioRecorderController(Host.start());
		c.startAudioRecord(null, null, false);
		c.stopAudioRecord();
		// Waits up to about five seconds (1000 × 5 ms) for the recording thread to start the
		// AudioRecord and release it.
		for (int i = 0; i < 1000 && (Mic.record == null || Mic.record.getState() != AudioRecord.STATE_UNINITIALIZED); i++)
			Thread.sleep(5);
		assertEquals(AudioRecord.STATE_UNINITIALIZED, Mic.record.getState());
	}
}
