package com.lorvimex.androidplugin.audiorecorder;

import android.media.AudioTrack;
import android.os.Environment;
import com.lorvimex.androidplugin.Host;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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

/** AudioRecorderController plays back a test.pcm written the way its record() writes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioRecorderControllerTest.Track.class)
public class AudioRecorderControllerTest {
	@Implements(AudioTrack.class)
	public static class Track extends ShadowAudioTrack {
		static AudioTrack track;
		static short[] written;
		@RealObject AudioTrack self;

		@Implementation
		protected int native_write_short(short[] data, int off, int n, int format, boolean blocking) {
			track = self;
			written = Arrays.copyOfRange(data, off, off + n);
			return n;
		}
	}

	@Test
	public void playsTheRecordedPcm() throws Exception {
		Track.written = null;
		AudioRecorderController c = new AudioRecorderController(Host.start());
		File pcm = new File(Environment.getExternalStorageDirectory(), "test.pcm");
		pcm.delete();
		c.playAudioRecord();
		assertNull(Track.written);
		short[] samples = {1, -2, 300, -32768, 32767, 0, 7, -7};
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(pcm))) {
			for (short s : samples) out.writeShort(s);
		}
		c.playAudioRecord();
		assertArrayEquals(samples, Track.written);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, Track.track.getPlayState());
		assertEquals(44100, Track.track.getSampleRate());
		assertEquals(2, Track.track.getChannelCount());
	}
}
