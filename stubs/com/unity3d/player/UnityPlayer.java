/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer: the current activity the engine sets and
 * UnitySendMessage, which records each message (game object, method, message) instead of calling a script.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	/**
	 * Null here until assigned, unlike Unity, which sets it.
	 */
	public static Activity currentActivity;
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		messages.add(new String[] { gameObject, method, message });
	}
}
