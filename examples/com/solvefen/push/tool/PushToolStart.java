package com.solvefen.push.tool;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvefen.push.stub.PushServer;
import com.solvefen.push.tool.app.MainActivity;
import com.solvefen.push.tool.core.UpdateNotification;
import com.solvefen.push.tool.core.UpdaterReceiver;
import com.solvefen.push.tool.task.Services;
import com.solvefen.push.tool.utils.DataSaver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tool's start: Android's part around the app (the stand-in push server, the launch, the
 * button, the started services, the user's taps, the alarm), printing what the app did.
 * Run: mvn -q test -Dtest=PushToolStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PushToolStart {
	private static final PrintStream OUT = System.out;
	private final Application app = RuntimeEnvironment.getApplication();
	private PushServer server;

	/**
	 * JUnit runs this even when the test fails, so the server started in serve() is always
	 * stopped.
	 */
	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void newerVersionOffered() throws Exception {
		serve("newer");
		launchAndClick();
		printSaved();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (Dialog dialog : dialogs) {
			OUT.println("dialog: " + text(dialog, R.id.update_title) + " / " + text(dialog, R.id.update_message)
					+ " | close " + shown(dialog, R.id.update_button_left) + ", download "
					+ shown(dialog, R.id.update_button_right));
		}
		OUT.println("user taps Download on the first dialog, Close on the second");
		// Download on the first dialog and Close on the second, so only the first leads to an
		// install.
		dialogs.get(0).findViewById(R.id.update_button_right).performClick();
		dialogs.get(1).findViewById(R.id.update_button_left).performClick();
		runServices();
		printInstall();

		OUT.println("app in the background; the alarm for the next check goes off");
		// An empty task list means no activity of the app is in front when the alarm's check runs.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			// Only the check alarm (type 659) is delivered; the hourly type 670 that replays
			// pending work is left alone.
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_type", 0) == 659) {
				deliver(alarm.operation);
			}
		}
		runServices();
		OUT.println("checks received by the push server: " + server.checks().size());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			OUT.println("notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText()
					+ " | tap broadcasts " + shadowOf(n.contentIntent).getSavedIntent().getAction());
		}
		OUT.println("user taps the push notification");
		// A notification's id is its flag, so PushFlag finds the push notification.
		deliver(shadowOf(manager).getNotification(UpdateNotification.PushFlag).contentIntent);
		runServices();
		printInstall();
	}

	@Test
	public void olderVersionOffered() throws Exception {
		serve("older");
		// SnakeRun 1.2 is installed, so an older offer is not newer and should lead to no dialog
		// and no notification.
		PackageInfo snake = new PackageInfo();
		snake.packageName = "com.solvefen.game.snake";
		snake.versionName = "1.2";
		shadowOf(app.getPackageManager()).installPackage(snake);
		OUT.println("(SnakeRun 1.2 is installed on this device)");
		launchAndClick();
		printSaved();
		OUT.println("dialogs shown: " + ShadowDialog.getShownDialogs().size() + ", notifications: "
				+ shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	private void serve(String offers) throws IOException {
		OUT.println("==== push server offers: stubs/push-offers-" + offers + ".json");
		server = PushServer.start(new File("stubs/push-offers-" + offers + ".json"));
	}

	private void launchAndClick() {
		// Set before setupActivity so the activity sees it when it is created.
		MainActivity.ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		// MainActivity is put on top of the task list, so the app counts as in front during the
		// launch.
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(front));
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The button is the first child of the activity's own layout inside the content view.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		OUT.println("user taps \"" + ((TextView) layout.getChildAt(0)).getText() + "\"");
		layout.getChildAt(0).performClick();
		runServices();
		// The launch's check is the first one the server received.
		OUT.println("push server got: " + server.checks().get(0));
	}

	/** Delivers the started services and the main thread's messages until nothing is left. */
	private void runServices() {
		// Services can start further services and post messages, so the loop idles the main looper
		// before and after each run and goes on until no started service is left.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent : Services.runStarted(app)) {
				OUT.println("  service ran: " + intent.getAction());
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (shadowOf(app).peekNextStartedService() != null);
	}

	/** Android hands the broadcast to the manifest's UpdaterReceiver. */
	private void deliver(PendingIntent broadcast) {
		// Calls onReceive directly with the broadcast's saved intent, as Android would.
		new UpdaterReceiver().onReceive(app, shadowOf(broadcast).getSavedIntent());
	}

	private void printSaved() {
		// Missing values print as null; the game name defaults to "", which is also the key of the
		// push getters below.
		String game = DataSaver.getPushCurrGameName(app, "");
		OUT.println("saved update: " + DataSaver.getUpdateTitle(app, null) + ", version "
				+ DataSaver.getUpdateLoadProductVersion(app, null) + " (installed "
				+ DataSaver.getUpdateCurrProductVersion(app, null) + "), apk "
				+ DataSaver.getUpdateApkUrl(app, null) + ", icon " + DataSaver.getUpdateIconPath(app, null));
		OUT.println("saved push: " + game + ": " + DataSaver.getPushTitle(app, game, null) + ", version "
				+ DataSaver.getPushLoadProductVersion(app, game, null) + " (installed "
				+ DataSaver.getPushCurrProductVersion(app, game, null) + "), apk "
				+ DataSaver.getPushApkUrl(app, game, null) + ", icon " + DataSaver.getPushIconPath(app, game, null));
		OUT.println("next check at " + DataSaver.getRequestNetTime(app, null) + ", user id "
				+ DataSaver.getUpdatePushUserId(app, null));
	}

	private void printInstall() throws IOException {
		OUT.println("file requests: " + server.fileRequests());
		Intent install;
		// Each started activity is an installer intent whose data path is the downloaded APK,
		// compared byte for byte with what the server served.
		while ((install = shadowOf(app).getNextStartedActivity()) != null) {
			File apk = new File(install.getData().getPath());
			OUT.println("downloaded " + apk + " (" + apk.length() + " bytes, same as served: "
					+ Arrays.equals(Files.readAllBytes(apk.toPath()), server.file(apk.getName())) + ")");
			OUT.println("installer: " + install.getAction() + " " + install.getData() + " " + install.getType());
		}
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String shown(Dialog dialog, int id) {
		return dialog.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}
}
