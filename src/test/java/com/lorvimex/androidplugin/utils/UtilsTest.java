/*
 * Checks popups, the rate popup, the loading dialog, URL opening, immersive mode and the internet
 * check through AndroidUltimatePlugin and UtilsPlugin. They use Robolectric's dialog, activity and
 * network shadows on a per-test activity from Host.start(). Each test builds the plugin it calls
 * before calling it. The helpers read the latest dialog, or click a button and confirm the dialog
 * has closed, or pop the next started activity and check it views a given URL.
 */
package com.lorvimex.androidplugin.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import com.lorvimex.androidplugin.Host;
import com.lorvimex.androidplugin.main.AndroidUltimatePlugin;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Utils' jobs through AndroidUltimatePlugin and UtilsPlugin. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	Activity a = Host.start();

	/**
	 * Takes the most recent AlertDialog and requires it to be showing with this exact title and
	 * message.
	 */
	static AlertDialog popup(String title, String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(title, shadowOf(d).getTitle().toString());
		assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	/**
	 * Idles after the click, so the dialog must be closed once queued main-thread work has run.
	 */
	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		Host.idle();
		assertFalse(d.isShowing());
	}

	void viewed(String url) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(url, i.getDataString());
	}

	@Test
	public void popupsShowTitleAndMessageAndClose() {
		new AndroidUltimatePlugin();
		new UtilsPlugin();
		AndroidUltimatePlugin.showNativePopup("T", "M");
		click(popup("T", "M"), AlertDialog.BUTTON_POSITIVE);
		UtilsPlugin.showAlert("T2", "M2");
		popup("T2", "M2");
	}

	@Test
	public void ratePopupOpensItsUrlAndDropsAnInvalidOne() {
		new AndroidUltimatePlugin();
		// An invalid URL must show no dialog at all. With a valid URL, positive opens it and
		// negative starts nothing.
		AndroidUltimatePlugin.showRatePopup("T", "M", "not a url");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AndroidUltimatePlugin.showRatePopup("T", "M", "https://example.com/app");
		click(popup("T", "M"), AlertDialog.BUTTON_POSITIVE);
		viewed("https://example.com/app");
		AndroidUltimatePlugin.showRatePopup("T", "M", "https://example.com/app");
		click(popup("T", "M"), AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loadingShowsAndHides() {
		new AndroidUltimatePlugin();
		// Hiding before anything has been shown must not throw.
		AndroidUltimatePlugin.hideNativeLoading();
		AndroidUltimatePlugin.showNativeLoading("wait", false);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The false argument must make the loading dialog impossible to cancel.
		assertFalse(shadowOf(d).isCancelable());
		assertEquals("wait", shadowOf((AlertDialog) d).getMessage().toString());
		AndroidUltimatePlugin.hideNativeLoading();
		assertFalse(d.isShowing());
	}

	@Test
	public void openUrlStartsView() {
		new AndroidUltimatePlugin();
		AndroidUltimatePlugin.openUrl("https://example.com/");
		viewed("https://example.com/");
	}

	@Test
	public void immersiveOnAfterDelayAndOff() {
		new AndroidUltimatePlugin();
		View decor = a.getWindow().getDecorView();
		int bars = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		AndroidUltimatePlugin.immersiveOn(500);
		// With a 500 ms delay, no bar flags are set after 499 ms, and all three are set after 500.
		// immersiveOff then clears them at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(0, decor.getSystemUiVisibility() & bars);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(bars, decor.getSystemUiVisibility() & bars);
		AndroidUltimatePlugin.immersiveOff();
		assertEquals(0, decor.getSystemUiVisibility() & bars);
	}

	@Test
	public void connectionFollowsNetwork() throws Exception {
		new UtilsPlugin();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wifi and mobile both connected must give true, and both disconnected must give false.
		for (boolean on : new boolean[] {true, false}) {
			for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
				shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true,
						on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
			assertEquals(on, UtilsPlugin.hasActiveInternetConnection());
		}
		// The check runs on another thread while this loop idles the main looper every 5 ms, for
		// at most 1000 rounds. Both networks were last set to disconnected, so the result must be
		// false. The latest toast must read "hasInternetConnection" followed by that result.
		FutureTask<Boolean> worker = new FutureTask<>(UtilsPlugin::hasActiveInternetConnection);
		new Thread(worker).start();
		for (int i = 0; i < 1000 && !worker.isDone(); i++) {
			Host.idle();
			Thread.sleep(5);
		}
		assertFalse(worker.get());
		Host.idle();
		assertEquals("hasInternetConnectionfalse", ShadowToast.getTextOfLatestToast());
	}
}
