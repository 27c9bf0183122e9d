/*
 * Plays a bundled raw video in a VideoView, either inside VideoPlayerActivity or in a view found
 * by resource id in the activity or a dialog. A view is bound by init, setInitVideoView,
 * setVideoView or setVideoViewAndPlay. playVideo then shows a blocking progress dialog, loads the
 * resource and installs listeners that close the dialog. pause writes the current offset into the
 * state bundle, and resume loads it into position, which the next prepare uses.
 */
package com.lorvimex.androidplugin.videoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorvimex.androidplugin.R;

public class VideoPlayerController {

	private Activity activity;
	private VideoView myVideoView;
	private int position = 0;
	private ProgressDialog progressDialog;
	private MediaController mediaControls;
	private int currentUrlId;
	/**
	 * Shared by init and setInitVideoView, so whichever of them runs first sets the media controls
	 * and the view, and later calls to either do nothing.
	 */
	private boolean hasInit = false;

	public VideoPlayerController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The extra key must match the one playVideo reads back from the started activity's intent.
	 */
	public void startVideoPlayerIntent(String videoName) {
		Intent intent = new Intent(activity, VideoPlayerActivity.class);
		intent.putExtra("videoName", videoName);
		activity.startActivity(intent);
	}

	public void init() {
		if (!hasInit) {
			hasInit = true;
			if (mediaControls == null) {
				mediaControls = new MediaController(activity);
			}
			myVideoView = activity.findViewById(R.id.video_view_pop_up);
		}
	}

	public void setInitVideoView(VideoView videoView, Activity otherActivity) {
			if (!hasInit) {
				hasInit = true;
				if (mediaControls == null) {
					mediaControls = new MediaController(otherActivity);
				}
				myVideoView = videoView;
			}
		}

	public void setVideoView(VideoView videoView) {
		myVideoView = videoView;
	}

	public void setVideoViewAndPlay(Dialog dialog) {

		FrameLayout viewGroup = dialog.findViewById(R.id.popup);
		myVideoView = viewGroup.findViewById(R.id.video_view_pop_up);

		playVideo();
	}

	public void playVideo() {

		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("Loading Video");
		progressDialog.setMessage("please wait...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		try {
			myVideoView.setMediaController(mediaControls);
			// Plays the raw resource named by the videoName extra, kitkat when there is none.
			String videoName = activity.getIntent().getStringExtra("videoName");
			// getIdentifier returns 0 when no raw resource has that name, and that 0 is then
			// placed in the URI.
			int videoId = videoName == null ? R.raw.kitkat
					: activity.getResources().getIdentifier(videoName, "raw", activity.getPackageName());
			myVideoView.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoId));
		} catch (Exception e) {
			Log.e("Error", e.getMessage()+"");
			e.printStackTrace();
		}

		if (myVideoView != null) {
			myVideoView.requestFocus();
			myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				// Close the progress bar and play the video
				public void onPrepared(MediaPlayer mediaPlayer) {
					// Non-cancelable dialog; it closes once the media is prepared, or on an error.
					progressDialog.dismiss();
					// For example, after resume has restored 12000 ms, the view seeks there and
					// stays paused; with position 0, playback starts from the beginning.
					myVideoView.seekTo(position);
					if (position == 0) {
						myVideoView.start();
					} else {
						myVideoView.pause();
					}
				}
			});
			myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				// Close the progress bar; returning false lets the view report the error
				public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
					progressDialog.dismiss();
					return false;
				}
			});
		} else {
			System.out.println("[VideoPlayerController]: myVideoView is null why play??????????????");
		}
	}

	public void pause(Bundle savedInstanceState) {
		if (myVideoView != null) {
			// The offset is in milliseconds, and resume reads it back under the same key.
			savedInstanceState.putInt("Position", myVideoView.getCurrentPosition());
			myVideoView.pause();
		} else {
			System.out.println("[VideoPlayerController]: myVideoView is null");
		}
	}

	public void resume(Bundle savedInstanceState) {
		if (myVideoView != null) {
			// getInt yields 0 when the key is missing, so onPrepared then starts playback instead
			// of pausing.
			position = savedInstanceState.getInt("Position");
			myVideoView.seekTo(position);
		} else {
			System.out.println("[VideoPlayerController]: myVideoView is null");
		}
	}
}
