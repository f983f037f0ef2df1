package com.rensanor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rensanor.sdk.RensanorUnity;
import com.rensanor.stub.OapiServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start of the SDK's Unity bridge: a Unity game (UnityPlayer stand-in) calls RensanorUnity the way its
 * C# side does; the answer comes back through UnitySendMessage. Rensanor is not installed here, so
 * startOrInstall opens the install address.
 * Run: mvn -q test -Dtest=UnityExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void run() throws Exception {
		OapiServer.start();
		Activity unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before any RensanorUnity call, since the bridge gets no activity any other way here.
		UnityPlayer.currentActivity = unityActivity;

		// No saved state is passed.
		RensanorUnity.onCreate(null);
		System.out.println("isRensanorEnabled(\"RensanorManager\") returned "
				+ RensanorUnity.isRensanorEnabled("RensanorManager"));
		SdkExample.waitForTasks();

		RensanorUnity.installRensanor(false);
		RensanorUnity.startOrInstallRensanor(true);
		RensanorUnity.sendEvent("menu_opened", false);
		RensanorUnity.sendIsRensanorEnabledEvent();
		SdkExample.waitForTasks();

		// Each message holds the object name, the method name and the message text, in
		// UnitySendMessage's order.
		for (String[] m : UnityPlayer.messages) {
			System.out.println("UnitySendMessage(" + m[0] + ", " + m[1] + ", " + m[2] + ")");
		}
		Intent started;
		// Rensanor is not installed, so the activities started here are views of the install
		// address.
		while ((started = shadowOf(unityActivity).getNextStartedActivity()) != null) {
			System.out.println("started activity: " + started.getAction() + " " + started.getDataString());
		}
		for (OapiServer.Hit hit : OapiServer.hits()) {
			System.out.println("OAPI stand-in received: " + hit);
		}
		OapiServer.stop();
	}
}
