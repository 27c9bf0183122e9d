/*
 * Callback contract GPSController uses to push coordinates and provider enable notices.
 */
package com.lorvimex.androidplugin.gps;

public interface IGPS {
     void LocationChange(double latitude, double longitude);
     void EnableGPS(String msg);
}
