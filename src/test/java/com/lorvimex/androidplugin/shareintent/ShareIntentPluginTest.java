package com.lorvimex.androidplugin.shareintent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.lorvimex.androidplugin.Host;
import com.lorvimex.androidplugin.main.AndroidUltimatePlugin;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing an image or a URL through ShareIntentPlugin and AndroidUltimatePlugin. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntentPluginTest {
	Activity a = Host.start();

	/**
	 * Pops the next started activity, which must be a chooser. It then checks the wrapped send
	 * intent's type, subject and text.
	 */
	Intent shared(String type, String subject, String text) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent i = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals(type, i.getType());
		assertEquals(subject, i.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, i.getStringExtra(Intent.EXTRA_TEXT));
		return i;
	}

	/**
	 * For name s the file is /sdcard/s.png, the subject is s and the text is "s text". For
	 * example, "a" expects the file URI of /sdcard/a.png.
	 */
	void image(String s) {
		assertEquals(Uri.fromFile(new File("/sdcard/" + s + ".png")),
				shared("image/*", s, s + " text").getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void bothBridgesShareImageAndUrlThroughAChooser() {
		new ShareIntentPlugin();
		new AndroidUltimatePlugin();
		ShareIntentPlugin.shareImage("a", "a text", "/sdcard/a.png");
		image("a");
		AndroidUltimatePlugin.shareImage("b", "b text", "/sdcard/b.png");
		image("b");
		ShareIntentPlugin.shareUrl("c", "c text", "https://c.example/");
		// A URL share must append the URL to the text after a single space.
		shared("text/plain", "c", "c text https://c.example/");
		AndroidUltimatePlugin.shareUrl("d", "d text", "https://d.example/");
		shared("text/plain", "d", "d text https://d.example/");
	}
}
