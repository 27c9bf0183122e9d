/*
 * Checks VideoPlayerController and VideoPlayerActivity with the bundled raw video named "kitkat".
 * start launches the player from a new game activity and returns the intent it started, and player
 * builds the activity from that intent so each test can drive its lifecycle. Views are found by
 * position: the content root's first child is the layout, whose child 0 is the close button and
 * child 1 the VideoView. prepared fires the shadow's prepared listener and returns the playback
 * state it leaves behind.
 */
package com.lorvimex.androidplugin.videoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.lorvimex.androidplugin.Host;
import com.lorvimex.androidplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowVideoView.PAUSE;
import static org.robolectric.shadows.ShadowVideoView.START;

/** VideoPlayerController playing the bundled video in its own activity, the game's activity or a dialog. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	/**
	 * The android.resource URI of the raw video: the package name followed by the video's resource
	 * id.
	 */
	private static final String KITKAT = "android.resource://com.lorvimex.androidplugin/" + R.raw.kitkat;

	private static Intent start() {
		Activity game = Host.start();
		new VideoPlayerController(game).startVideoPlayerIntent("kitkat");
		return shadowOf(game).getNextStartedActivity();
	}

	private static ActivityController<VideoPlayerActivity> player() {
		return Robolectric.buildActivity(VideoPlayerActivity.class, start());
	}

	private static ViewGroup layout(Activity a) {
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static VideoView video(Activity a) {
		return (VideoView) layout(a).getChildAt(1);
	}

	private static int prepared(VideoView v) {
		shadowOf(v).getOnPreparedListener().onPrepared(null);
		return shadowOf(v).getCurrentVideoState();
	}

	@Test
	public void startsPlayerThatPlaysTheNamedVideo() {
		Intent intent = start();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("kitkat", intent.getStringExtra("videoName"));
		VideoView v = video(Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get());
		assertEquals(KITKAT, shadowOf(v).getVideoURIString());
		// The loading dialog shows from setup until the video is prepared. At that point playback
		// must start and the dialog must close.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals(START, prepared(v));
		assertFalse(loading.isShowing());
	}

	@Test
	public void failingSourceClosesLoading() {
		VideoView v = video(player().setup().get());
		Dialog loading = ShadowDialog.getLatestDialog();
		// An error from the video source must also close the loading dialog.
		shadowOf(v).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(loading.isShowing());
	}

	@Test
	@Config(qualifiers = "land")
	public void buildsLandscapeLayout() {
		// In landscape the video must fill the width, with its height wrapped to the content.
		ViewGroup.LayoutParams lp = video(player().setup().get()).getLayoutParams();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, lp.height);
	}

	@Test
	public void closeButtonFinishes() {
		VideoPlayerActivity a = player().setup().get();
		layout(a).getChildAt(0).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void restoresSavedPosition() {
		ActivityController<VideoPlayerActivity> first = player().setup();
		// Saving state after seeking to 1500 ms must pause the video. A new player set up from
		// that bundle must resume at 1500 and stay paused after preparing.
		video(first.get()).seekTo(1500);
		Bundle state = new Bundle();
		first.saveInstanceState(state);
		assertEquals(PAUSE, shadowOf(video(first.get())).getCurrentVideoState());
		VideoView v = video(player().setup(state).get());
		assertEquals(1500, v.getCurrentPosition());
		assertEquals(PAUSE, prepared(v));
	}

	@Test
	public void playsInTheLayoutOfTheGameOrADialog() {
		Activity game = Host.start();
		// The game's own content view holds the pop-up layout, so init and playVideo use its
		// VideoView. The dialog case sets the same layout on a dialog and plays the video there.
		game.setContentView(R.layout.video_pop_up);
		VideoPlayerController inGame = new VideoPlayerController(game);
		inGame.init();
		inGame.playVideo();
		assertEquals(KITKAT, shadowOf((VideoView) game.findViewById(R.id.video_view_pop_up)).getVideoURIString());
		Dialog dialog = new Dialog(game);
		dialog.setContentView(R.layout.video_pop_up);
		new VideoPlayerController(game).setVideoViewAndPlay(dialog);
		assertEquals(KITKAT, shadowOf((VideoView) dialog.findViewById(R.id.video_view_pop_up)).getVideoURIString());
	}
}
