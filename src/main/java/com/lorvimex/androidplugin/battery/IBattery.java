/*
 * Listener that receives the battery charge as a fraction of full scale.
 */
package com.lorvimex.androidplugin.battery;

public interface IBattery {
	public void BatteryLifeChange(float life);
}
