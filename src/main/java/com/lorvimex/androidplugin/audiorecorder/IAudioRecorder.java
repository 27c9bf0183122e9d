/*
 * Operations a recorder exposes: recording, playback with optional pitch, stopping playback with
 * an optional transition time, volume, loading the take and release.
 */
package com.lorvimex.androidplugin.audiorecorder;

public interface IAudioRecorder {

	public void startAudioRecord(final String outputPath, final String filename, final boolean usePersistentPath);

	public void playAudioRecord();

    public void playAudioRecord(float pitch);

	public void stopAudioRecord();

	public void releaseAudio();

	public void stopAudioRecordPlay();
	
	public void stopAudioRecordPlay(float transistionTime);

	public void setVolume(float val);
	
	public void loadSoundPool();
}
