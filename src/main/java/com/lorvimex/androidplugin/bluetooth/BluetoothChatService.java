/*
 * Keeps one Bluetooth RFCOMM link and reports each step to the handler. start() opens a secure and
 * an insecure listener, and connect() dials a device on a ConnectThread. Whichever side succeeds
 * first calls connected(), which drops the listeners and any older link and hands the socket to a
 * ConnectedThread that reads in a loop. Failures from the current threads go through restart(),
 * which reports them and listens again. The thread fields and mState change only while the
 * service's monitor is held: the public entry points are synchronized, and the workers take the
 * lock for their hand-offs.
 */
package com.lorvimex.androidplugin.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Listens for, makes and runs one RFCOMM connection, each on its own thread, and reports to the
 * handler. msg.what: 1 state change (arg1 the state), 2 read, 3 write, 4 device name, 6 connection
 * failed, 7 connection lost. States: 0 none, 1 listening, 2 connecting, 3 connected.
 */
public class BluetoothChatService {
	private static final String TAG = "BluetoothChatService";

	/**
	 * Each name and UUID pair must match the peer's: a secure dial only reaches a listener on
	 * UUID_SECURE, and an insecure dial only reaches one on UUID_INSECURE.
	 */
	private static final String NAME_SECURE = "LorvimexPluginSecure";
	private static final String NAME_INSECURE = "LorvimexPluginInsecure";
	private static final UUID UUID_SECURE = UUID.fromString("e43d8518-ce58-465e-b309-2863a3d279c7");
	private static final UUID UUID_INSECURE = UUID.fromString("97fa1475-dbee-4d1a-ad63-edef68922ef2");

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mSecureAcceptThread;
	private AcceptThread mInsecureAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	public BluetoothChatService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = 0;
		mHandler = handler;
	}

	/**
	 * Each transition is posted as message 1 with the new state in arg1.
	 */
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(1, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Ends any connection or attempt and listens, securely and insecurely.
	 */
	public synchronized void start() {
		// Cancelling closes the dial's or link's socket, so that thread's blocking call throws.
		// Its later restart() call is then ignored, because its field is already null.
		cancelConnect();
		cancelConnected();
		// Listeners left from an earlier start() are kept, so a second start() does not open
		// another server socket on the same UUID.
		if (mSecureAcceptThread == null) {
			mSecureAcceptThread = new AcceptThread(true);
			mSecureAcceptThread.start();
		}
		if (mInsecureAcceptThread == null) {
			mInsecureAcceptThread = new AcceptThread(false);
			mInsecureAcceptThread.start();
		}
		setState(1);
	}

	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// The listeners stay open while dialling, so an incoming peer can still reach connected()
		// first.
		if (mState == 2) cancelConnect();
		cancelConnected();
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		setState(2);
	}

	/**
	 * Runs the connection on its own thread, whichever side made it, and stops listening.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// Cleared without cancel(), so the ConnectThread that got here keeps its socket. If an
		// AcceptThread got here during a dial instead, that dial is forgotten: when it finishes it
		// is no longer mConnectThread, so it closes its socket, and restart() ignores its failure.
		mConnectThread = null;
		cancelConnected();
		cancelAccept();
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		// Message 4 carries the peer's name and address under device_name and device_mac_address.
		// It is posted before state 3.
		Message msg = mHandler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		bundle.putString("device_mac_address", device.getAddress());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(3);
	}

	/**
	 * Returns to listening, whereas stop() also closes the listeners.
	 */
	public synchronized void disConnect() {
		start();
	}

	public synchronized void stop() {
		cancelConnect();
		cancelConnected();
		cancelAccept();
		setState(0);
	}

	public void write(byte[] out) {
		ConnectedThread r;
		// Only the reference is read under the lock, and the blocking write runs outside it.
		// Outside state 3 the bytes are dropped without a report.
		synchronized (this) {
			if (mState != 3) return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void cancelConnect() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
	}

	private void cancelConnected() {
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private void cancelAccept() {
		if (mSecureAcceptThread != null) {
			mSecureAcceptThread.cancel();
			mSecureAcceptThread = null;
		}
		if (mInsecureAcceptThread != null) {
			mInsecureAcceptThread.cancel();
			mInsecureAcceptThread = null;
		}
	}

	/**
	 * Reports a failed attempt or a dropped link, then listens again.
	 */
	private synchronized void restart(int what, Thread from) {
		// Only the current dial or link may report. A cancelled or superseded thread has already
		// been unset, so it sends no message 6 or 7 and does not restart a second time.
		if (from != mConnectThread && from != mConnectedThread) return;
		mHandler.obtainMessage(what).sendToTarget();
		mConnectThread = null;
		mConnectedThread = null;
		// Both fields are cleared first, so start() does not close the caller's socket again. It
		// reopens listeners only where cancelAccept() left them null, then sets state 1.
		start();
	}

	/**
	 * Takes null because a socket field stays null when creating it failed.
	 */
	private static void close(java.io.Closeable closeable) {
		try {
			if (closeable != null) closeable.close();
		} catch (IOException e) {
			Log.e(TAG, "close() failed", e);
		}
	}

	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mServerSocket;

		AcceptThread(boolean secure) {
			BluetoothServerSocket tmp = null;
			try {
				tmp = secure
						? mAdapter.listenUsingRfcommWithServiceRecord(NAME_SECURE, UUID_SECURE)
						: mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME_INSECURE, UUID_INSECURE);
			} catch (IOException e) {
				Log.e(TAG, "listen() failed", e);
			}
			mServerSocket = tmp;
		}

		public void run() {
			// A socket accepted in state 0 or 3 is closed and the loop waits for the next peer.
			// accept() throws once cancel() closes the server socket, which ends the thread.
			while (mServerSocket != null) {
				BluetoothSocket socket;
				try {
					socket = mServerSocket.accept();
				} catch (IOException e) {
					return;
				}
				synchronized (BluetoothChatService.this) {
					// State 2 is accepted too, so an incoming peer wins over a dial still in
					// progress.
					if (mState == 1 || mState == 2) {
						connected(socket, socket.getRemoteDevice());
						return;
					}
				}
				close(socket);
			}
		}

		void cancel() {
			close(mServerSocket);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket mSocket;
		private final BluetoothDevice mDevice;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			BluetoothSocket tmp = null;
			try {
				tmp = secure
						? device.createRfcommSocketToServiceRecord(UUID_SECURE)
						: device.createInsecureRfcommSocketToServiceRecord(UUID_INSECURE);
			} catch (IOException e) {
				Log.e(TAG, "create() failed", e);
			}
			mSocket = tmp;
		}

		public void run() {
			// An ongoing discovery slows down connect(), so it is stopped first.
			mAdapter.cancelDiscovery();
			try {
				// A socket that could not be created counts as a failed connect, so message 6 is
				// still sent.
				if (mSocket == null) throw new IOException("no socket");
				mSocket.connect();
			} catch (IOException e) {
				close(mSocket);
				restart(6, this);
				return;
			}
			synchronized (BluetoothChatService.this) {
				// connected() may already have run for an incoming peer; this socket is then
				// closed instead of replacing the live link. connected() retakes the monitor held
				// here, and Java locks are reentrant.
				if (mConnectThread != this) {
					close(mSocket);
					return;
				}
				connected(mSocket, mDevice);
			}
		}

		void cancel() {
			close(mSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private InputStream mInStream;
		private OutputStream mOutStream;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
			try {
				mInStream = socket.getInputStream();
				mOutStream = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "streams not created", e);
			}
		}

		public void run() {
			byte[] buffer = new byte[1024];
			while (true) {
				try {
					// read() blocks until data arrives. End of stream (-1) is turned into an
					// IOException, so both ways of losing the link send message 7.
					int bytes = mInStream.read(buffer);
					if (bytes < 0) throw new IOException("end of stream");
					// arg1 counts the valid bytes. The buffer is cloned because the next read
					// overwrites it, possibly before the handler runs. Example: a peer sends "hi"
					// → arg1 is 2, and obj is a 1024-byte copy that starts with 'h' and 'i'.
					mHandler.obtainMessage(2, bytes, -1, buffer.clone()).sendToTarget();
				} catch (IOException e) {
					restart(7, this);
					return;
				}
			}
		}

		void write(byte[] buffer) {
			try {
				mOutStream.write(buffer);
				// Message 3 carries the caller's array. A failed write is only logged.
				mHandler.obtainMessage(3, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "write() failed", e);
			}
		}

		void cancel() {
			close(mSocket);
		}
	}
}
