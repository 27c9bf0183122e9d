/*
 * Runs CheckInternetConnectionTask against a local HttpServer that answers 200 on /ok and 404 on
 * any other path. check waits up to 10 seconds for the background work. It then expects the
 * "checking..." progress dialog to stay up until Host.idle() runs the completion. After that the
 * dialog must be gone and the callback must have fired with the result.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import com.lorvimex.androidplugin.Host;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** CheckInternetConnectionTask against an HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CheckInternetConnectionTaskTest {
	private HttpServer server;

	private String serve() throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back after the server
		// starts.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// A length of -1 sends the status and headers with no body.
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/ok") ? 200 : 404, -1);
			x.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private boolean check(String url) throws Exception {
		// got[0] records that the callback ran at all and got[1] holds its result, so a callback
		// that never runs fails the test instead of reading as false.
		boolean[] got = {false, false};
		new CheckInternetConnectionTask(Host.start(), r -> { got[0] = true; got[1] = r; }).execute(url).get(10, TimeUnit.SECONDS);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("checking...", shadowOf((ProgressDialog) d).getMessage());
		assertTrue(d.isShowing());
		Host.idle();
		assertFalse(d.isShowing());
		assertTrue(got[0]);
		return got[1];
	}

	@After
	public void stop() {
		// Every test calls serve, so server is always set by the time this runs.
		server.stop(0);
	}

	@Test
	public void okIsConnected() throws Exception {
		assertTrue(check(serve() + "/ok"));
	}

	@Test
	public void otherStatusOrUnreachableIsNot() throws Exception {
		String url = serve();
		assertFalse(check(url + "/missing"));
		// Once the server stops, nothing listens on that port. The silent socket below queues
		// connections but never reads or answers, so that check must also end with false within
		// the wait.
		server.stop(0);
		assertFalse(check(url + "/ok"));
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			assertFalse(check("http://127.0.0.1:" + silent.getLocalPort() + "/ok"));
		}
	}
}
