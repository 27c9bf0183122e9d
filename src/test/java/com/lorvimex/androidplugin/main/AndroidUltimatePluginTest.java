/*
 * Exercises AndroidUltimatePlugin's static entry points against Robolectric shadows of the
 * activity from Host.start(). These cover battery broadcasts, connectivity, debug toasts, Unity
 * messages, App Indexing, text-to-speech and speech recognition. setUp builds the plugin once per
 * test and calls Host.idle() before any test body runs. Most results are read from shadow state,
 * toasts or ShadowLog tags rather than from return values.
 */
package com.lorvimex.androidplugin.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import com.lorvimex.androidplugin.Host;
import com.lorvimex.androidplugin.appindexing.AppIndexingController;
import com.lorvimex.androidplugin.speech.ISpeech;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** AndroidUltimatePlugin's jobs through its static calls, as a Unity game makes them. */
@RunWith(RobolectricTestRunner.class)
public class AndroidUltimatePluginTest {
	private Activity a;
	/**
	 * Kept for ShowMessage, which is called on the instance rather than statically.
	 */
	private AndroidUltimatePlugin p;

	@Before
	public void setUp() {
		a = Host.start();
		p = new AndroidUltimatePlugin();
		Host.idle();
	}

	@Test
	public void batteryChangeReachesGetterAndListener() {
		float[] got = {0};
		AndroidUltimatePlugin.setBatteryLifeChangeListener(l -> got[0] = l);
		// Level 45 on scale 100 must come out as 45 / 100 = 0.45, both from getBatteryLife and
		// through the listener.
		a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
		Host.idle();
		assertEquals(0.45f, AndroidUltimatePlugin.getBatteryLife(), 1e-6f);
		assertEquals(0.45f, got[0], 1e-6f);
	}

	@Test
	public void deviceFacts() {
		assertEquals("com.lorvimex.androidplugin", AndroidUltimatePlugin.getPackageId());
		assertEquals(Build.VERSION.RELEASE, AndroidUltimatePlugin.getAndroidVersion());
	}

	@Test
	public void checkInternetNeedsWifiOrMobile() {
		// Connected wifi alone is enough, even with no mobile network info at all. Connected
		// mobile alone is also enough, and both disconnected means offline.
		assertTrue(online(State.CONNECTED, null));
		assertTrue(online(State.DISCONNECTED, State.CONNECTED));
		assertFalse(online(State.DISCONNECTED, State.DISCONNECTED));
	}

	/**
	 * Installs wifi and mobile network info on the connectivity shadow, then asks the plugin
	 * whether it is online.
	 */
	private boolean online(State wifi, State mobile) {
		ShadowConnectivityManager cm = shadowOf(a.getSystemService(ConnectivityManager.class));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, net(ConnectivityManager.TYPE_WIFI, wifi));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, net(ConnectivityManager.TYPE_MOBILE, mobile));
		return AndroidUltimatePlugin.checkInternet();
	}

	private static NetworkInfo net(int type, State s) {
		// A null state means no NetworkInfo at all for that type. Otherwise the detailed state is
		// looked up by the coarse state's name, so CONNECTED becomes DetailedState.CONNECTED.
		return s == null ? null : ShadowNetworkInfo.newInstance(DetailedState.valueOf(s.name()), type, 0, true, s);
	}

	@Test
	public void debugToastsStopAfterSetDebugZero() {
		// After SetDebug(0), ShowMessage and getTime's "getting time..." toast must be suppressed,
		// while showToastMessage still shows. The finally block restores debug level 1 so the
		// static setting does not leak into other tests.
		try {
			p.ShowMessage("on");
			AndroidUltimatePlugin.SetDebug(0);
			p.ShowMessage("off");
			AndroidUltimatePlugin.getTime();
			AndroidUltimatePlugin.showToastMessage("always");
			Host.idle();
			assertTrue(ShadowToast.showedToast("on"));
			assertFalse(ShadowToast.showedToast("off"));
			assertFalse(ShadowToast.showedToast("getting time..."));
			assertTrue(ShadowToast.showedToast("always"));
		} finally {
			AndroidUltimatePlugin.SetDebug(1);
			Host.idle();
		}
	}

	@Test
	public void sendMessageReachesUnity() {
		AndroidUltimatePlugin.sendMessageFromJava();
		Host.idle();
		// The Unity message must be logged exactly once under the UnitySendMessage tag.
		assertEquals(asList("gameobject1 test hi ho! wipeee!!"), logs("UnitySendMessage"));
	}

	@Test
	public void appIndexingLogsStartAndEnd() {
		AndroidUltimatePlugin.initGoogleIndexing("Game", "android-app://com.lorvimex.androidplugin/http/game.example", "http://game.example");
		AndroidUltimatePlugin.startGoogleIndexing();
		AndroidUltimatePlugin.stopGoogleIndexing();
		// The second stop must log a failure under the error tag, while the start and the first
		// stop log success. The AppIndex stub reports failure whenever the client is not
		// connected.
		AndroidUltimatePlugin.stopGoogleIndexing();
		Host.idle();
		assertEquals(asList("App Indexing API: view successfully.", "App Indexing API: view end successfully."), logs("success"));
		assertEquals(asList("App Indexing API: There was an errorStatus{failure}"), logs("error"));
		// CheckReferrer runs here with a referrer extra set. Nothing is asserted about it, so it
		// only needs to complete without throwing.
		a.setIntent(new Intent().putExtra(Intent.EXTRA_REFERRER_NAME, "game.example"));
		new AppIndexingController(a).CheckReferrer();
	}

	/**
	 * Messages logged under one tag, in the order they were logged.
	 */
	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void getTimeIsNowAsText() throws Exception {
		// Rounded down to a whole second because the formatted time has no milliseconds. For
		// example, 12:00:00.750 becomes 12:00:00.000, so a time printed during that second still
		// parses to at least this value.
		long before = System.currentTimeMillis() / 1000 * 1000;
		String t = AndroidUltimatePlugin.getTime();
		long after = System.currentTimeMillis();
		assertTrue(t, t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(t).getTime();
		assertTrue(t, before <= at && at <= after);
	}

	@Test
	public void textToSpeechSpeaksOnInitAndShutsDown() {
		// The TextToSpeech wrapped here is the most recent one created, which the plugin made
		// during setUp.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Text spoken before init completes must be held, then spoken once init succeeds with a
		// supported language.
		AndroidUltimatePlugin.SpeakOut("early");
		Host.idle();
		tts.clearLastSpokenText();
		// The first init comes before any language is available, so nothing is spoken and a toast
		// reports the language as unsupported.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertNull(tts.getLastSpokenText());
		assertTrue(ShadowToast.showedToast("[TextToSpeech]: This Language is not supported"));
		// Once Locale.US is available, a second init speaks the held "early".
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("early", tts.getLastSpokenText());
		AndroidUltimatePlugin.SpeakOut("now");
		// Speaks and then shuts down straight away. After idling, "now" must be the last text
		// spoken and the engine must be shut down.
		AndroidUltimatePlugin.shutDownTextToSpeechService();
		Host.idle();
		assertEquals("now", tts.getLastSpokenText());
		assertTrue(tts.isShutdown());
	}

	@Test
	public void speechRecognitionSupportResultsAndError() {
		// No activity resolves ACTION_RECOGNIZE_SPEECH yet, so the check is false. Registering one
		// resolver makes it true.
		assertFalse(AndroidUltimatePlugin.checkSpeechRecognizer());
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.voice";
		ri.activityInfo.name = "Recognizer";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), ri);
		assertTrue(AndroidUltimatePlugin.checkSpeechRecognizer());
		List<String> got = new ArrayList<>();
		// A dynamic proxy records each ISpeech callback as its method name, a space, and its first
		// argument.
		AndroidUltimatePlugin.setSpeechEventListener((ISpeech) Proxy.newProxyInstance(ISpeech.class.getClassLoader(),
				new Class<?>[] {ISpeech.class}, (o, m, args) -> got.add(m.getName() + " " + args[0])));
		AndroidUltimatePlugin.startListening(2);
		Host.idle();
		ShadowSpeechRecognizer r = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// An empty result list must produce no callback, and the two words must arrive joined by a
		// comma. The error code must reach Error as the text "Error".
		r.triggerOnResults(results());
		r.triggerOnResults(results("hello", "yellow"));
		r.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		Host.idle();
		assertEquals(asList("Results hello,yellow", "Error Error"), got);
	}

	/**
	 * Builds a recognizer results bundle holding the given words under RESULTS_RECOGNITION.
	 */
	private static Bundle results(String... words) {
		Bundle b = new Bundle();
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(asList(words)));
		return b;
	}
}
