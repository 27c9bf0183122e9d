package com.lorvimex.androidplugin.audiorecorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Records to a 3GPP AMR file and plays it back through a SoundPool; initAudioRecorder must set the
 * output path first.
 */
public class MicRecorder
{
	private Activity activity;
	private MediaRecorder myRecorder;

	private String outputFile = null;
	private boolean isRecording = false;
	private SoundPool soundPool = null;

	private int  soundID, streamID;
	private boolean plays = false, loaded = false;
	private float volume = 1.0f;

	public MicRecorder(Activity activity)
	{
		this.activity = activity;
	}



	/**
	 * Recreates the pool on each call, releasing the old one, and resets loaded, which the
	 * listener sets when the sample is ready.
	 */
	public void loadSoundPool()
	{
		loaded = false;
		if (soundPool != null)
		{
			soundPool.release();
		}
		createOldSoundPool();

		soundID = soundPool.load(outputFile, 1);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void createNewSoundPool()
	{
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
				.build();
		soundPool = new SoundPool.Builder()
				.setAudioAttributes(attributes)
				.build();
	}

	@SuppressWarnings("deprecation")
	protected void createOldSoundPool()
	{
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
				loaded = true;
			}
		});
	}

	public void initAudioRecorder(final String _outputPath, final String _filename, final boolean usePersistentPath)
	{
			if(!usePersistentPath)
			{
				// No separator is added between path and file name, so _outputPath should end with
				// a slash.
				String myOutputPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+_outputPath;//acquire the absolute path from the root
				File f = new File(myOutputPath);
				if(!f.exists())
				{
					File directory = new File(myOutputPath);
					directory.mkdirs();//create the output directory, because it does not exist
				}
				outputFile = myOutputPath +_filename+".3gpp";
			}
			else
			{
				// Persistent paths are taken as given and the directory is not created.
				outputFile = _outputPath + "/" + _filename + ".3gpp";
			}
	}

	public void startAudioRecord()
	{
		// The flag prevents a second recorder while one runs; it stays false if prepare or start
		// fails, and that recorder is released.
		if(isRecording == false)
		{
			myRecorder = new MediaRecorder();
	    	try
	    	{
	    		myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				myRecorder.setOutputFile(outputFile);
				myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

				try
	    		{
	    			myRecorder.prepare();
	    			myRecorder.start();
	    			isRecording = true;
	    		}
	    		catch (IllegalStateException e)
	    		{
	    			e.printStackTrace();
	    		}
	    		catch (IOException e)
	    		{
	    			e.printStackTrace();
	    		}
	    	}
	    	catch (RuntimeException e)
	    	{
	    		e.printStackTrace();
	    	}
			if(isRecording == false)
			{
				myRecorder.release();
				myRecorder = null;
			}
		}
	}

	public void stopAudioRecord()
	{
		// stop() throws if nothing was recorded; the recorder is still released and the flag
		// cleared.
		if(isRecording == true)
		{
			releaseRecorder();
		}
	}

	private void releaseRecorder()
	{
		try
		{
			if(myRecorder!=null)
			{
				myRecorder.stop();
			}
		}
		catch (IllegalStateException e1)
		{
				e1.printStackTrace();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(myRecorder!=null)
			{
				myRecorder.release();
				myRecorder = null;
			}
			isRecording = false;
		}
	}



	public void releaseAudio()
	{
        releaseRecorder();
		// Releasing the pool stops its streams, so stopAudioRecordPlay then only resets plays and
		// reloads nothing.
		if (soundPool != null)
		{
			soundPool.release();
			soundPool = null;
		}
		loaded = false;
        stopAudioRecordPlay();
    }


	/**
	 * Plays once per load; plays blocks repeats until stop or pause resets it.
	 */
	public void playAudioRecord(float pitch)
	{
		if(loaded && !plays)
		{
		// Pitch is clamped below 2, e.g. 2.5 becomes 1.9.
		if (pitch >= 2) {
			pitch = 1.9f;
		}
			if (soundPool != null)
			{
				streamID = soundPool.play(soundID, volume, volume, 1, 0, pitch);
			}
		plays = true;
		}
	}

	public void stopAudioRecordPlay()
	{
		if(plays)
		{
			if (soundPool != null)
			{
				soundPool.stop(streamID);
				// Reloads the sample after stopping so the next play has a sound ID, though loaded
				// stays true during reloading.
				soundPool.unload(soundID);
				soundID = soundPool.load(outputFile, 1);
			}

			plays = false;
		}
	}

	public void pauseAudioRecordPlay()
	{
		if(plays)
		{
			if (soundPool != null)
			{
				soundPool.pause(streamID);
				soundPool.unload(soundID);
				soundID = soundPool.load(outputFile, 1);
			}

			plays = false;
		}
	}

	public void setVolume(float val)
	{
		volume = val;
	}

}
