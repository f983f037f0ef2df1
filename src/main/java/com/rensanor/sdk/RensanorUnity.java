/*
 * Bridges Unity scripts to the Rensanor SDK. A lazily created singleton looks up Unity's
 * UnityPlayer class by reflection and keeps its static currentActivity field and UnitySendMessage
 * method, so no compile-time Unity dependency is needed. The static methods are the entry points
 * Unity calls, and most forward to Rensanor. isRensanorEnabled registers the singleton as the
 * listener, so the answer returns to a named Unity game object through UnitySendMessage. onCreate
 * creates the singleton and passes the current activity to Rensanor.init.
 */
package com.rensanor.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * This class is used by Unity to access the SDK.
 */

public class RensanorUnity implements RensanorListener {
	public static String TAG = "RensanorUnity";
	
    // handle Unity calls
    private static RensanorUnity instance;
    public static Activity activity;

    private static Class<?> unityPlayerClass;
    private static Field unityPlayerActivityField;
    private Method unitySendMessageMethod;
    private static Context applicationContext;
    private String rensanorListenerGameObject;

	/**
	 * If UnityPlayer is missing, both reflective handles stay null and messages are only logged.
	 * The method lookup runs before getActivity, so if the activity is null the
	 * NullPointerException is caught by the last handler while UnitySendMessage still works.
	 */
	public RensanorUnity() {
        // find UnitySendMessage
        try {
            unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");

            unityPlayerActivityField = unityPlayerClass.getField("currentActivity");

            Class<?>[] paramTypes = new Class[3];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            paramTypes[2] = String.class;
            unitySendMessageMethod = unityPlayerClass.getMethod("UnitySendMessage", paramTypes);

            applicationContext = getActivity().getApplicationContext();

        } catch (ClassNotFoundException e) {
            Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
        } catch (Exception e) {
            Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
        }
    }
	
	/**
	 * Not synchronized; created on first use by any entry point and shared by all of them.
	 */
	public static RensanorUnity instance() {
        if (instance == null) {
            instance = new RensanorUnity();
        }

        return instance;
    }

    public static void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"onCreate RensanorUnity");
        instance();
        Rensanor.init(getActivity());
    }

    /**
     * Prefers Unity's currentActivity; get receives the class object, which is ignored for a
     * static field. A null from Unity is returned as null. Only a missing field or a failed read
     * falls back to the static activity field.
     */
    protected static Activity getActivity() {
        Activity currentActivity = null;
        if (unityPlayerActivityField != null) {
            try {
                currentActivity = (Activity) unityPlayerActivityField.get(unityPlayerClass);
                if (currentActivity == null) {
                    Log.e(TAG, "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
                }
                return currentActivity;
            } catch (Exception e) {
                Log.i(TAG, "error getting currentActivity: " + e.getMessage());
            }
        }

        currentActivity = activity;

        return currentActivity;
    }

    /******** Unity exposed interface ************/
    
	public static boolean isRensanorEnabled(String rensanorListenerGameObject) {
        // The target object name is stored before the Rensanor call, so it is set whenever
        // rensanorEnabledCallback reads it to route the answer.
        RensanorUnity unity = instance();
        unity.rensanorListenerGameObject = rensanorListenerGameObject;
        return Rensanor.isRensanorEnabled(instance());
    }

    @Override
    public void rensanorEnabledCallback(boolean isRensanorEnabled) {
    	// The listener name is cleared after one message, so each isRensanorEnabled call yields at
    	// most one callback.
    	if (rensanorListenerGameObject != null) {
    		RensanorUnity.instance().UnitySendMessage(rensanorListenerGameObject, "rensanorEnabledCallback", isRensanorEnabled ? "true" : "false");
    		rensanorListenerGameObject = null;
    	}
    }

    protected void UnitySendMessage(String game, String method, String message) {
        // Null becomes empty text before invoking; the target method is static, so invoke gets a
        // null receiver.
        if (message == null) message = "";
        if (unitySendMessageMethod != null) {
            try {
                unitySendMessageMethod.invoke(null, game, method, message);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            }
        } else {
            // Without Unity the message is only logged, so code runs outside a Unity build without
            // errors.
            Log.i(TAG, "UnitySendMessage: " + game + ", " + method + ", " + message);
        }
    }
   
    public static void installRensanor(boolean isRensanorDevelopmentMode) {
        Rensanor.installRensanor(isRensanorDevelopmentMode);
    }

    public static void sendEvent(String eventName, boolean isRensanorDevelopmentMode) {
        Rensanor.sendEvent(eventName, isRensanorDevelopmentMode);
    }
    
    public static void startOrInstallRensanor(boolean isRensanorDevelopmentMode) {
        Rensanor.startOrInstallRensanor(isRensanorDevelopmentMode);
    }

    public static void sendIsRensanorEnabledEvent() {
    	Rensanor.sendIsRensanorEnabledEvent();
    }
}
