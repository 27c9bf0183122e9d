/*
 * Stand-in for the Unity engine's player, which hosts the plugin in a game. It holds only what the
 * plugin reads: the game's current activity, and UnitySendMessage, which here logs its arguments
 * under the tag "UnitySendMessage" instead of delivering them to a scene object.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnitySendMessage", gameObject + " " + method + " " + message);
	}
}
