/*
 * Full-screen activity that plays one bundled video, with the layout built in code: a dismiss
 * button above a VideoView. onCreate builds the layout and hands the view to a new
 * VideoPlayerController, which reads this activity's videoName intent extra and starts playback.
 * On a state save the controller stores the playback position and pauses, and on restore it seeks
 * back to that position.
 */
package com.lorvimex.androidplugin.videoplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.lorvimex.androidplugin.utils.Utils;

public class VideoPlayerActivity extends Activity {
	private VideoPlayerController videoPlayerController;
	private Utils utils;
	private LinearLayout linLayout;
	private LinearLayout.LayoutParams videoViewLp;
	private VideoView videoView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CreateLayout();
	}

	private void CreateLayout() {
		linLayout = new LinearLayout(this);
		linLayout.setBackgroundColor(Color.BLACK);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams linLayoutParam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(linLayout, linLayoutParam);

		LinearLayout.LayoutParams buttonlpView;
		buttonlpView = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Gravity.END places the button at the end edge of the vertical layout: the right side, or
		// the left in right-to-left locales.
		buttonlpView.gravity = Gravity.END;
		buttonlpView.setMargins(0, 0, 0, 0);

		Button btnDismiss = new Button(this);
		// These minimum sizes are in pixels, not dp.
		btnDismiss.setMinHeight(48);
		btnDismiss.setMinimumWidth(64);
		btnDismiss.setPadding(0, 0, 0, 0);
		btnDismiss.setText("CloseMe");
		btnDismiss.setTextColor(Color.WHITE);
		btnDismiss.setTextSize(15.0f);
		linLayout.addView(btnDismiss, buttonlpView);

		btnDismiss.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.out.println(" dissmiss now!!!!!!!!!!!!!!!! ");
				finish();
			}
		});

		// In portrait the video fills the height and wraps its width; in landscape it is the
		// reverse. Either way it stretches along the longer screen axis.
		videoViewLp = null;

		if (getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT) {
			videoViewLp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		if (getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE) {
			videoViewLp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The visible display frame is the window area not covered by system decorations; the
		// video's minimum size is 90% of it in each dimension.
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		videoViewLp.setMargins(0, 0, 0, 0);
		videoViewLp.gravity = Gravity.CENTER;

		videoView = new VideoView(this);
		videoView.setPadding(0, 0, 0, 0);
		videoView.setMinimumWidth((int) (displayRectangle.width() * 0.90f));
		videoView.setMinimumHeight((int) (displayRectangle.height() * 0.90f));

		linLayout.addView(videoView, videoViewLp);

		// setInitVideoView binds this VideoView only on the controller's first initialization,
		// which is the case here because the controller is new. playVideo must come after it so
		// that the view and the media controls are already set.
		videoPlayerController= new VideoPlayerController(this);
		videoPlayerController.setInitVideoView(videoView, this);
		videoPlayerController.playVideo();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		videoPlayerController.pause(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		videoPlayerController.resume(savedInstanceState);
	}

}
