/*
 * Static facade that a Unity script calls to drive a BluetoothController fragment on the Unity
 * activity. The constructor must run first, because every static method dereferences the activity
 * it captures. initBlueTooth must run next, because the other calls use the controller it creates.
 * Each call is posted to the UI thread. The getters wrap the controller call in a FutureTask and
 * block the calling thread until the UI thread has run it. Because runnables from one thread run
 * in the order they were posted, a call made right after initBlueTooth still finds the controller.
 */
package com.lorvimex.androidplugin.bluetooth;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class BlueToothPlugin {
	private static Activity activity;
	/**
	 * Defaults to true, so every call shows a toast until SetDebug(0) is received.
	 */
	private static boolean isDebug = true;
	private static BluetoothController bluetoothController;
	/**
	 * The static activity is set only here, so at least one instance must be built before any
	 * static method is used.
	 */
	public BlueToothPlugin(){
		BlueToothPlugin.activity = UnityPlayer.currentActivity;
	}
	/**
	 * 0 turns toasts off and any other value turns them on. The flag changes only once the UI
	 * thread runs the runnable, not when this method returns.
	 */
	public static void SetDebug(final int val){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				if (val == 0)
					isDebug = false;
				else{
					isDebug = true;
					Toast.makeText(activity, "enable debug "+ val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Each call builds a new controller and points the shared static field at it.
	 */
	public static void initBlueTooth(){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				bluetoothController = new BluetoothController();
				FragmentManager fm = activity.getFragmentManager();
				// commit only schedules the transaction, so the fragment's lifecycle callbacks
				// such as onCreate run after this runnable returns.
				fm.beginTransaction().add(bluetoothController, "myBlueTooth").commit();
				if(isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] InitBlueTooth", Toast.LENGTH_SHORT).show();
			}
		});
	}
	public static void setConnectionCallbackListener(final IConnectionCallback iconnectionCallback){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				// Runs on the UI thread, so it throws there rather than in the caller if
				// initBlueTooth has not created the controller.
				bluetoothController.setConnectionCallbackListener(iconnectionCallback);
				if(isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] setConnectionCallbackListener", Toast.LENGTH_SHORT).show();
			}
		});
	}
	public static void setDataCallbackListener(final IDataCallback idataCallback){
		
		activity.runOnUiThread(new Runnable(){
			public void run() {
				bluetoothController.setDataCallbackListener(idataCallback);
				if(isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] setDataCallbackListener", Toast.LENGTH_SHORT).show();
			}
		});
	}
	public static void ensureDiscoverable(){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				bluetoothController.ensureDiscoverable();
				if(isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] ensureDiscoverable", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * The debug toast is posted before the query task, so it is queued ahead of the check.
	 */
	public static boolean checkBlueTooth(){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if (isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] checking BlueTooth...", Toast.LENGTH_SHORT).show();
			}
		});
		boolean isEnable = false;
		// The controller fetches the default adapter itself if onCreate has not yet run, so this
		// can run straight after initBlueTooth.
		FutureTask<Boolean> futureResult=new FutureTask<Boolean>(new Callable<Boolean>(){
		  @Override
		  public Boolean call() throws Exception{
			  return bluetoothController.checkIfEnable();
		  }
		});
		activity.runOnUiThread(futureResult);
		try {
			// Blocks the calling thread until the UI thread runs the task. When called from the UI
			// thread, runOnUiThread runs the task at once, so get returns without waiting. On
			// interruption or an exception in the task, the default false is returned.
			isEnable = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return isEnable;
	}
	public static void notifyUserToEnableBlueTooth(){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				bluetoothController.notifyUserToEnableBlueTooth();
				if(isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] notifyUserToEnableBlueTooth", Toast.LENGTH_SHORT).show();
			}
		});
	}
	public static void initServer(){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				bluetoothController.initServer();
				if(isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] initServer", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Returns "name_address" entries joined by commas. The result is empty when there are no
	 * bonded devices or the task fails.
	 */
	public static String getPairedDevices(){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] get Paired Devices", Toast.LENGTH_SHORT).show();
			}
		});
		String pairedDevices = "";
		FutureTask<String> futureResult=new FutureTask<String>(new Callable<String>(){
		  @Override
		  public String call() throws Exception{
			  return bluetoothController.getPairedDevices();
		  }
		});
		activity.runOnUiThread(futureResult);
		try {
			pairedDevices = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return pairedDevices;
	}
	public static void connectDevice(final String macAddress, final boolean isSecure){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				// An empty address skips the connection attempt, but the debug toast is still
				// shown.
				if (!macAddress.equals(""))
					bluetoothController.connectDevice(macAddress,isSecure);
				if(isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] ConnectDevice macAddress: "+macAddress+ " isSecure "+isSecure, Toast.LENGTH_SHORT).show();
			}
		});
	}
	public static void disConnect(){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				bluetoothController.disConnect();
				if(isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] disConnect ", Toast.LENGTH_SHORT).show();
			}
		});
	}
	public static void sendMessage(final String message){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				bluetoothController.sendMessage(message);
				if(isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] sendMessage ", Toast.LENGTH_SHORT).show();
			}
		});
	}
	public static void stopServer(){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				bluetoothController.stopServer();
				if(isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] StopServer ", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Uses the same blocking FutureTask pattern as checkBlueTooth. A failed task leaves the empty
	 * default.
	 */
	public static String getDeviceName(){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] getDeviceName", Toast.LENGTH_SHORT).show();
			}
		});
		String deviceName = "";
		FutureTask<String> futureResult=new FutureTask<String>(new Callable<String>(){
		  @Override
		  public String call() throws Exception{
			  return bluetoothController.getDeviceName();
		  }
		});
		activity.runOnUiThread(futureResult);
		try {
			deviceName = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return deviceName;
	}
	/**
	 * Uses the same blocking pattern and returns the empty string if the task fails.
	 */
	public static String getDeviceAddress(){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] getDeviceAddress", Toast.LENGTH_SHORT).show();
			}
		});
		String deviceAddress = "";
		FutureTask<String> futureResult=new FutureTask<String>(new Callable<String>(){
		  @Override
		  public String call() throws Exception{
			  return bluetoothController.getDeviceAddress();
		  }
		});
		activity.runOnUiThread(futureResult);
		try {
			deviceAddress = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return deviceAddress;
	}
	/**
	 * This is an instance method, unlike the rest, so it needs a BlueToothPlugin object. It makes
	 * the controller call the listener right away with a fixed string.
	 */
	public void testConnect(final IBluetooth ibluetooth){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				bluetoothController.testConnect(ibluetooth);
				if(isDebug)
					Toast.makeText(activity, "[BlueToothPlugin] testConnect ", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
