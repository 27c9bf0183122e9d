/*
 * Tests BlueToothPlugin's static API against Robolectric's Bluetooth shadows. setUp builds the
 * activity and plugin, enables the adapter and registers proxy callbacks that log each call as
 * "method:firstArg". Links run on BluetoothChatService's threads, so await() polls that log,
 * idling the main looper between tries. The tests cover adapter queries and paired devices, enable
 * and discoverable requests, sending and receiving, accepting a peer while listening, and the
 * reports for a lost link and a failed connect.
 */
package com.lorvimex.androidplugin.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import com.lorvimex.androidplugin.Host;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** BlueToothPlugin's jobs, with Robolectric's Bluetooth shadows as the radio and the peer. */
@RunWith(RobolectricTestRunner.class)
public class BlueToothPluginTest {
	static final String MAC = "00:11:22:33:44:55", MAC2 = "66:77:88:99:AA:BB";
	final List<String> log = new ArrayList<>();
	Activity a;
	BluetoothAdapter ad;
	@Before
	public void setUp() {
		a = Host.start();
		new BlueToothPlugin();
		BlueToothPlugin.initBlueTooth();
		Host.idle();
		ad = BluetoothAdapter.getDefaultAdapter();
		shadowOf(ad).setEnabled(true);
		BlueToothPlugin.setConnectionCallbackListener(rec(IConnectionCallback.class));
		BlueToothPlugin.setDataCallbackListener(rec(IDataCallback.class));
	}
	<T> T rec(Class<T> c) {
		// v[0] requires every callback method to take at least one argument. Example entry:
		// Connected:connected.
		return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c}, (p, m, v) -> log.add(m.getName() + ":" + v[0])));
	}
	BluetoothDevice dev(String name, String mac) {
		BluetoothDevice d = ad.getRemoteDevice(mac);
		// The plugin reports a named device as name_MAC.
		shadowOf(d).setName(name);
		return d;
	}
	void await(String... entries) throws Exception {
		for (String e : entries) {
			// Up to 1000 tries of 5 ms each, about five seconds in all. Idling runs what the
			// service's threads posted to the main looper.
			for (int i = 0; i < 1000 && !log.contains(e); i++) {
				Host.idle();
				Thread.sleep(5);
			}
			// The failure message shows the whole log, so the missing entry is easy to find.
			assertTrue(log + " lacks " + e, log.contains(e));
		}
	}
	BluetoothSocket connect() throws Exception {
		dev("Peer", MAC);
		BlueToothPlugin.initServer();
		BlueToothPlugin.connectDevice(MAC, true);
		await("Connecting:connecting", "ConnectToDevice:Peer_" + MAC, "Connected:connected");
		// A socket to the same device; the tests read the plugin's output from its shadow's sink
		// and feed it input.
		return ad.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
	}
	@Test
	public void queriesTheAdapter() {
		ad.setName("Phone");
		shadowOf(ad).setAddress(MAC);
		assertTrue(BlueToothPlugin.checkBlueTooth());
		shadowOf(ad).setEnabled(false);
		assertFalse(BlueToothPlugin.checkBlueTooth());
		assertEquals("Phone", BlueToothPlugin.getDeviceName());
		assertEquals(MAC, BlueToothPlugin.getDeviceAddress());
		// No bonded devices gives an empty string; otherwise the entries are name_address joined
		// by commas.
		assertEquals("", BlueToothPlugin.getPairedDevices());
		// LinkedHashSet keeps A before B, so the expected string has a fixed order.
		shadowOf(ad).setBondedDevices(new LinkedHashSet<>(List.of(dev("A", MAC), dev("B", MAC2))));
		assertEquals("A_" + MAC + ",B_" + MAC2, BlueToothPlugin.getPairedDevices());
	}
	@Test
	public void requestsEnableAndDiscoverable() {
		ShadowActivity s = shadowOf(a);
		BlueToothPlugin.notifyUserToEnableBlueTooth();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, s.getNextStartedActivity().getAction());
		BlueToothPlugin.ensureDiscoverable();
		Intent i = s.getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, i.getAction());
		assertEquals(300, i.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		// When the adapter is already connectable and discoverable, ensureDiscoverable starts no
		// activity.
		shadowOf(ad).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		BlueToothPlugin.ensureDiscoverable();
		assertNull(s.getNextStartedActivity());
	}
	@Test
	public void sendsReceivesAndStops() throws Exception {
		BlueToothPlugin.sendMessage("early");
		BlueToothPlugin.connectDevice(MAC, true);
		// Both entries appear at once, without await(), and they are the only ones in the log.
		assertEquals(List.of("LogMessage:You are not connected to a device", "ConnectionFailed:connection failed"), log);
		BluetoothSocket s = connect();
		BlueToothPlugin.sendMessage("hello");
		byte[] b = new byte[5];
		// readFully blocks until all five bytes of hello arrive.
		new DataInputStream(shadowOf(s).getOutputStreamSink()).readFully(b);
		assertEquals("hello", new String(b));
		shadowOf(s).getInputStreamFeeder().write("hi".getBytes());
		await("SentData:hello", "RecievedData:hi");
		BlueToothPlugin.stopServer();
		BlueToothPlugin.sendMessage("x");
		// After stopServer, sending reports not connected again.
		assertTrue(log.contains("LogMessage:You are not connected to a device"));
	}
	@Test
	public void acceptsAPeerWhileListening() throws Exception {
		BlueToothPlugin.initServer();
		// disConnect returns the service to listening, so an incoming peer is accepted.
		BlueToothPlugin.disConnect();
		// Reaches the secure listener's server socket through the plugin's fragment and the
		// service's private fields.
		Object chat = getField(a.getFragmentManager().findFragmentByTag("myBlueTooth"), "mChatService");
		BluetoothServerSocket server = getField(getField(chat, "mSecureAcceptThread"), "mServerSocket");
		// A peer arriving on that socket goes through AcceptThread to connected(), which reports
		// the device.
		shadowOf(server).deviceConnected(dev("Peer", MAC));
		await("ConnectToDevice:Peer_" + MAC, "Connected:connected");
	}
	@Test
	public void reportsLostLinkAndFailedConnect() throws Exception {
		// Closing the feeder ends the input stream: read() returns -1, and the service reports a
		// lost link.
		shadowOf(connect()).getInputStreamFeeder().close();
		await("ConnectionLost:connection lost", "NotConnected:not connected");
		log.clear();
		shadowOf(ad).setEnabled(false);
		// With the adapter disabled, the insecure dial fails and is reported.
		BlueToothPlugin.connectDevice(MAC, false);
		await("ConnectionFailed:connection failed", "NotConnected:not connected");
	}
}
