/*
 * Tracks the device's battery charge as a fraction of full scale. The constructor registers this
 * receiver for battery-change broadcasts on the given activity. Each broadcast recomputes the
 * stored value and passes it to the listener if one is set, with a toast when debug is on.
 */
package com.lorvimex.androidplugin.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.Toast;

public class BatteryController extends BroadcastReceiver {
	private Activity activity;
	private float batteryLife;
	private boolean isDebug = false;
	private IBattery ibattery = null;
	
	public BatteryController(Activity activity){
		this.activity = activity;
		this.activity.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	public void setBatteryLifeChangeListener(IBattery ibattery){
		this.ibattery = ibattery;
	}
	public void SetDebug(boolean debug){
		this.isDebug = debug;
	}
	public void onReceive(Context context, Intent intent) {
        //  Handle the battery change broadcast message
        //  gives the current battery level in intent
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		// Float division turns the raw level into a fraction, so level 45 with scale 100 gives
		// 0.45. If the scale extra is absent it defaults to 0, and the result becomes NaN or
		// Infinity instead of an exception.
		this.batteryLife = (float)level / (float)scale;
		if (ibattery != null)
        {
			if (isDebug){
				Toast.makeText(this.activity, "onBatteryLifeChange percent: " + this.batteryLife, Toast.LENGTH_SHORT).show();
			}
			ibattery.BatteryLifeChange(this.batteryLife);
        }
	}
	public float getBatteryLife(){
		return this.batteryLife;
	}
}
