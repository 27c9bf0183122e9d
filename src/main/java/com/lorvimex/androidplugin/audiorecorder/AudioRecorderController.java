/*
 * Records microphone input as raw 16-bit stereo PCM into one fixed file on external storage and
 * plays that file back. startAudioRecord sets the shared recording flag and starts a worker thread
 * running record, which reads from an AudioRecord and writes each sample until stopAudioRecord
 * clears the flag. playAudioRecord reads the whole file into a short array and streams it to a new
 * AudioTrack at the same rate. Toasts from the worker and from stopAudioRecord are posted to the
 * UI thread.
 */
package com.lorvimex.androidplugin.audiorecorder;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AudioRecorderController implements IAudioRecorder {
    //audio record
    private Activity activity;

    /**
     * Sample rate in Hz, used for the AudioRecord, the AudioTrack and the toasts, so playback runs
     * at the rate of the take.
     */
    private Integer freqset = 44100;
    /**
     * Set before the record thread starts and cleared from stopAudioRecord on another thread.
     */
    private volatile Boolean recording;

    public AudioRecorderController(Activity activity) {
        this.activity = activity;
    }


    public void initAudioRecorder(String outputPath, String filename, boolean usePersistentPath) {
    }

    private String outputPath = null;


    private float volume = 1.0f;
    @Override
    public void setVolume(float val) {
        this.volume = val;
    }

    @Override
    public void startAudioRecord(String outputPath, String filename, boolean usePersistentPath) {
        Thread recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        });
        // recording is a Boolean that starts null; setting it true before start means the worker's
        // first loop check sees true rather than unboxing null, and Thread.start makes this write
        // visible to the new thread.
        recording = true;
        recordThread.start();
    }

    private void record() {
        // Playback reads this same path; the FileOutputStream below truncates any earlier take.
        File file = new File(Environment.getExternalStorageDirectory(), "test.pcm");
        final String promptStartRecord = "startAudioRecord()\n" + file.getAbsolutePath() + "\n" + freqset;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, promptStartRecord, Toast.LENGTH_LONG).show();
            }
        });
        DataOutputStream dataOutputStream = null;
        AudioRecord audioRecord = null;
        try {
            file.createNewFile();
            OutputStream outputStream = new FileOutputStream(file);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
            dataOutputStream = new DataOutputStream(bufferedOutputStream);
            // The value is used both as the short array length and as the read size on each pass.
            int minBufferSize = AudioRecord.getMinBufferSize(freqset, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            short[] audioData = new short[minBufferSize];

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, freqset,
                    AudioFormat.CHANNEL_IN_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

            audioRecord.startRecording();
            // The loop only ends when another thread sets recording to false.
            while (recording) {
                // read returns the number of shorts filled, or a negative error code, which makes
                // the loop below write nothing.
                int numberOfShort =
                        audioRecord.read(audioData, 0, minBufferSize);
                for (int i = 0; i < numberOfShort; i++) {
                    // writeShort stores two bytes, high byte first, so the file holds 2 bytes per
                    // sample; 44100 stereo frames take 44100 × 2 × 2 = 176400 bytes.
                    dataOutputStream.writeShort(audioData[i]);
                }
            }

            audioRecord.stop();
            // Closing flushes the buffered bytes into the file before the finally block runs.
            dataOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also on an IOException, the recorder and the streams are released.
            if (audioRecord != null) {
                audioRecord.release();
            }
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void stopAudioRecord() {
        // The worker sees the cleared flag after its current read returns, then stops the recorder
        // and closes the file.
        recording = false;
        final String promptStopRecord = "stopAudioRecord";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, promptStopRecord, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void playAudioRecord() {
        File file = new File(Environment.getExternalStorageDirectory(), "test.pcm");

        // Short.SIZE is 16 bits and Byte.SIZE is 8, giving 2 bytes per short.
        int shortSizeInBytes = Short.SIZE / Byte.SIZE;

        // Holds a count of shorts: a 176400-byte file gives 88200.
        int bufferSizeInBytes = (int) (file.length() / shortSizeInBytes);
        short[] audioData = new short[bufferSizeInBytes];

        DataInputStream dataInputStream = null;
        try {
            InputStream inputStream = new FileInputStream(file);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            dataInputStream = new DataInputStream(bufferedInputStream);

            int i = 0;
            // Each readShort consumes two bytes, so i ends at file.length() / 2; a file with an
            // odd byte count ends in EOFException, caught as IOException below.
            while (dataInputStream.available() > 0) {
                audioData[i] = dataInputStream.readShort();
                i++;
            }

            dataInputStream.close();

            String promptPlayRecord = "PlayAudioRecord()\n" + file.getAbsolutePath() + "\n" + freqset;
            // Unlike record, this toast is made on the calling thread, so playAudioRecord must be
            // called from a thread with a Looper.
            Toast.makeText(activity, promptPlayRecord, Toast.LENGTH_LONG).show();

            //Dynamically create a new AudioTrack , that will handle the playback of just the sound that I recorded.
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, freqset, AudioFormat.CHANNEL_IN_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes, AudioTrack.MODE_STREAM);
            // The track is released once its last frame has played.
            audioTrack.setNotificationMarkerPosition(bufferSizeInBytes / audioTrack.getChannelCount());
            audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                @Override
                public void onMarkerReached(AudioTrack track) {
                    track.release();
                }

                @Override
                public void onPeriodicNotification(AudioTrack track) {
                }
            });
            audioTrack.play();
            // In stream mode play starts the track, and write then blocks until all samples are
            // queued.
            audioTrack.write(audioData, 0, bufferSizeInBytes);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // An empty take gives no buffer that an AudioTrack accepts.
            e.printStackTrace();
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * These overrides have empty bodies, so pitch playback, stopping playback, pool loading and
     * release do nothing in this class.
     */
    @Override
    public void playAudioRecord(float pitch) {
    }

    @Override
    public void stopAudioRecordPlay() {
    }

    @Override
    public void stopAudioRecordPlay(float transistionTime) {
    }


    @Override
    public void loadSoundPool() {
    }

    @Override
    public void releaseAudio() {
    }
}
