package com.lorvimex.androidplugin.bluetooth;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This fragment controls Bluetooth to communicate with other devices.
 */
public class BluetoothController extends Fragment {

    private static final String TAG = "BluetoothChatFragment";

    // Intent request codes
    private static final int REQUEST_ENABLE_BT = 3;
    /**
     * Request codes only tell the two results apart in onActivityResult; their values carry no
     * other meaning.
     */
    private static final int REQUEST_DISCOVERABLE_ENABLE_BT = 4;

    // Member fields
    private String mConnectedDeviceName = null;
    private String mConnectedDeviceAddress = null;
    private StringBuffer mOutStringBuffer;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothChatService mChatService = null;
    private IConnectionCallback iconnectionCallback = null;
    private IDataCallback iDataCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        Activity activity = getActivity();
        // Without an adapter the host activity is closed, since no Bluetooth call can work.
        if (mBluetoothAdapter == null) {
            activity.finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChatService != null) mChatService.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mChatService != null) {
           // state 0: no connection activity
           if (mChatService.getState() == 0) {
              mChatService.start();
            }
        }
    }

    public void setDataCallbackListener(IDataCallback idataCallback){
    	this.iDataCallback = idataCallback;
    }
    public void setConnectionCallbackListener(IConnectionCallback iconnectionCallback){
    	this.iconnectionCallback = iconnectionCallback;
    }
    /**
     * Sends a message.
     * @param message  A string of text to send.
     */
    
    public void sendMessage(String message) {
        // Check that we're actually connected (state 3) before trying anything
    	if (mChatService == null || mChatService.getState() != 3) {
        	if (iDataCallback != null){
        		iDataCallback.LogMessage("You are not connected to a device");
        	}
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothChatService to write
            byte[] send = message.getBytes();
            mChatService.write(send);

            // Reset out string buffer to zero
            mOutStringBuffer.setLength(0);
        }
    }

    private final void setStatus(String stat) {
    }
    public boolean checkIfEnable() {
    	// Lazy lookup, because these getters can be called before onCreate has run.
    	if (mBluetoothAdapter == null) mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	return mBluetoothAdapter.isEnabled();
    }
    public String getDeviceName() {
    	if (mBluetoothAdapter == null) mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter.getName();
    }
    public String getDeviceAddress() {
    	if (mBluetoothAdapter == null) mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter.getAddress();
    }
    public void notifyUserToEnableBlueTooth() {
    		Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    		// The user's answer arrives in onActivityResult with REQUEST_ENABLE_BT.
    		startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }
    public void initServer() {
    	Log.d(TAG, "initServer()");
        // Initialize the BluetoothChatService to perform bluetooth connections
        if (mChatService == null){
        	mChatService = new BluetoothChatService(getActivity(), mHandler);
            mOutStringBuffer = new StringBuffer("");
         }
    }
    public void ensureDiscoverable() {
        if (mBluetoothAdapter.getScanMode() !=
            BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            // Asks for 300 seconds of discoverability; a granted request returns that duration as
            // its result code.
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE_ENABLE_BT);
        }
    }
    public String getPairedDevices(){
		 Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		 List<BluetoothDevice> listOfPairedDevice = new ArrayList<BluetoothDevice>();
		 String listOfPairedDevices = "";
         // Builds "name_address" entries joined by commas, for example
         // "PhoneA_00:11:22:33:44:55,PhoneB_66:77:88:99:AA:BB"; with no paired devices it returns
         // "". A name containing a comma or underscore makes the string ambiguous to split.
         if (pairedDevices.size() > 0) {
		        for (BluetoothDevice device : pairedDevices) {
		        	listOfPairedDevice.add(device);
		        	if(listOfPairedDevices.equalsIgnoreCase("")){
		        		listOfPairedDevices+= device.getName() + "_"+device.getAddress();
		        	}
		        	else{
		        		listOfPairedDevices+= ","+ device.getName() + "_"+device.getAddress();
		        	}
       	      } 
         }
         Log.d(TAG, "listOfPairedDevices: "+listOfPairedDevices);

        return listOfPairedDevices;
     }
     
	/**
	 * Needs initServer first; before it, the attempt is reported as a failed connection.
	 */
	public void connectDevice(String macAddress, boolean isSecure) { 
		if (mChatService == null) {
			if (iconnectionCallback != null) iconnectionCallback.ConnectionFailed("connection failed");
			return;
		}
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);
        // Attempt to connect to the device
        mChatService.connect(device, isSecure);
	}
	public void disConnect(){
		if(mChatService != null)
			mChatService.disConnect();
	}
	public void stopServer(){
		if (mChatService != null) mChatService.stop();
	}
	public void resumeServer(){
		if (mChatService != null) {
			if (mChatService.getState() == 0) {
			      mChatService.start();
			    }
			}
	}
	public void testConnect(final IBluetooth ibluetooth ){
		ibluetooth.onConnect("aguy agoy");
	}
	/**
	 * Runs on the main looper and turns service messages into callbacks.
	 */
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = getActivity();
            // msg.what: 1 state change, 2 read, 3 write, 4 device name, 6 connection failed, 7 connection lost
            switch (msg.what) {
            // Inner states: 3 connected, 2 connecting, 0 and 1 both reported as not connected.
            case 1:
                // msg.arg1 holds the new connection state
                switch (msg.arg1) {
                case 3:
                	if (iconnectionCallback != null)
                		iconnectionCallback.Connected("connected");
                    setStatus("Connected");
                    break;
                case 2:
                	if (iconnectionCallback != null)
                		iconnectionCallback.Connecting("connecting");
                    setStatus("Connecting..");
                    break;
                case 0:
                case 1:
                	if (iconnectionCallback != null)
                		iconnectionCallback.NotConnected("not connected");
                    setStatus("Not Connected");
                    break;
                }
                break;
            case 3:
                byte[] writeBuf = (byte[]) msg.obj;
                // construct a string from the buffer
                String writeMessage = new String(writeBuf);
                // callback to unity to directly show the sent message
                if (iDataCallback != null)
                	iDataCallback.SentData(writeMessage);
                break;
            case 2:
                byte[] readBuf = (byte[]) msg.obj;
                // construct a string from the valid bytes in the buffer
                String readMessage = new String(readBuf, 0, msg.arg1);
                // callback to unity to directly show the receive message
                if (iDataCallback != null)
                	iDataCallback.RecievedData(readMessage);
                break;
            case 4:
                // save the connected device's name
                mConnectedDeviceName = msg.getData().getString("device_name");
                mConnectedDeviceAddress = msg.getData().getString("device_mac_address");
                
                if (iconnectionCallback != null)
                	iconnectionCallback.ConnectToDevice(mConnectedDeviceName + "_" + mConnectedDeviceAddress);
                break;
            case 7:
                // Loss and failure are reported only while the fragment is attached to an
                // activity.
                if (null != activity && iconnectionCallback != null) {
                	iconnectionCallback.ConnectionLost("connection lost");
                }
                break;
            case 6:
                if (null != activity && iconnectionCallback != null) {
                	iconnectionCallback.ConnectionFailed("connection failed");
                }
                break;
            }
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, so set up a chat session
            	initServer();
            } else {
                // User did not enable Bluetooth or an error occurred
                Log.d(TAG, "BT not enabled");
                if (iDataCallback != null)
                	iDataCallback.LogMessage("Bluetooth was not enabled.");
                // Declining the enable request closes the host activity.
                getActivity().finish();
            }
            break;
        case REQUEST_DISCOVERABLE_ENABLE_BT:
        	String logMessage = "Bluetooth discoverable result code ";
        	if (iDataCallback != null) iDataCallback.LogMessage(logMessage +  resultCode);
        	// When the request to enable Discoverable returns 
        	if (resultCode == 300 ) {
            	// Discoverable mode successfully enabled
            	initServer();
            	if (iDataCallback != null) iDataCallback.LogMessage("Bluetooth discoverable was enabled.");
        	} else {
            	// Discoverable mode not enabled
            	if (iDataCallback != null) iDataCallback.LogMessage("Bluetooth discoverable was not enabled.");
                getActivity().finish();
        	}
        }
    }
}
