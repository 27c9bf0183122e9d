/*
 * Static entry points, called from Unity, that forward each request to one MicRecorder on the UI
 * thread. The constructor must run first: it stores UnityPlayer.currentActivity and a new
 * MicRecorder in static fields that every method uses, and a later construction replaces both.
 * Each method posts a Runnable, so requests reach MicRecorder in the order they were posted.
 * isDebug, on by default, adds a toast to each forwarded call.
 */
package com.lorvimex.androidplugin.audiorecorder;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AudioRecorderPlugin
{
    //audio record
    private static Activity activity;

    private static MicRecorder micRecorder;

    private static boolean isDebug = true;

    public AudioRecorderPlugin()
    {
        activity = UnityPlayer.currentActivity;
        micRecorder = new MicRecorder(activity);
    }

    /**
     * 0 turns debug toasts off; any other value turns them on and shows a toast with that value,
     * e.g. SetDebug(2) shows "enable debug 2".
     */
    public static void SetDebug(final int  val)
    {
        // The flag changes on the UI thread, so it applies to requests posted after this one.
        activity.runOnUiThread(new Runnable() { public void run() {
            if(val == 0)
            {
                isDebug = false;
            }
            else //enable debug, and push text here
            {
                isDebug = true;
                Toast.makeText(activity, "[AudioRecorderPlugin] enable debug " +val ,Toast.LENGTH_SHORT).show();
            }
        } } );
    }

    public static void initAudioRecorder(final String outputPath, final String filename, final boolean usePersistentPath) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // MicRecorder builds its output file path here, so this must run before
                // startAudioRecord; usePersistentPath true takes outputPath as given, false places
                // it under external storage.
                micRecorder.initAudioRecorder(outputPath, filename, usePersistentPath);

                if(isDebug){
                    Toast.makeText(activity, "[AudioRecorderPlugin] initAudioRecorder outputPath "+outputPath+" filename  "+filename+" usePersistentPath "+usePersistentPath ,Toast.LENGTH_SHORT).show();
                }

                // With debug on, each init shows two toasts: the details, then a short
                // confirmation.
                if (isDebug) {
                    Toast.makeText(activity, "[AudioRecorderPlugin] initAudioRecorder", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setVolume(final float _volume) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug){
                    Toast.makeText(activity, "[AudioRecorderPlugin] setVolume volume "+_volume ,Toast.LENGTH_SHORT).show();
                }
                micRecorder.setVolume(_volume);

            }
        });
    }


    public static void startAudioRecord() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Takes no path; the recorder writes to the file set by initAudioRecorder, and a
                // second start while recording does nothing.
                micRecorder.startAudioRecord();
                if (isDebug) {
                    Toast.makeText(activity, "[AudioRecorderPlugin] start audio recordin", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void loadRecordedAudio() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Reloads the recorded file into a fresh SoundPool; playback starts only once that
                // load has completed.
                micRecorder.loadSoundPool();
                if (isDebug) {
                    Toast.makeText(activity, "[AudioRecorderPlugin] loadRecordedAudio", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void stopAudioRecord() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug) {
                    Toast.makeText(activity, "[AudioRecorderPlugin] stop audio recording", Toast.LENGTH_SHORT).show();
                }
                micRecorder.stopAudioRecord();
            }
        });
    }

    //audio effect play, load first
    public static void playAudioRecord(final float pitch) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug){
                    Toast.makeText(activity, "[AudioRecorderPlugin] play audio record, pitch: "+pitch ,Toast.LENGTH_SHORT).show();
                }
                // MicRecorder plays only when a load has completed and nothing is playing, and
                // caps a pitch of 2 or more at 1.9.
                micRecorder.playAudioRecord(pitch);
            }
        });
    }

    public static void stopAudioRecordPlay() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug) {
                    Toast.makeText(activity, "[AudioRecorderPlugin] stop audio record play", Toast.LENGTH_SHORT).show();
                }
                micRecorder.stopAudioRecordPlay();
            }
        });
    }

    public static void pauseAudioRecordPlay() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug) {
                    Toast.makeText(activity, "[AudioRecorderPlugin] pause AudioRecord Play", Toast.LENGTH_SHORT).show();
                }
                // Pausing also unloads and reloads the sample, so a later play starts from the
                // beginning.
                micRecorder.pauseAudioRecordPlay();
            }
        });
    }

    public static void releaseAudio() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Releases the recorder and the sound pool, so loadRecordedAudio must run again
                // before playback.
                micRecorder.releaseAudio();
                if (isDebug) {
                    Toast.makeText(activity, "[AudioRecorderPlugin] releaseAudio", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
