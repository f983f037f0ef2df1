package com.solvefen.push.tool.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.TextView;

import com.solvefen.push.stub.PushServer;
import com.solvefen.push.tool.R;
import com.solvefen.push.tool.app.MainActivity;
import com.solvefen.push.tool.core.UpdateNotification;
import com.solvefen.push.tool.core.Updater;
import com.solvefen.push.tool.core.UpdaterReceiver;
import com.solvefen.push.tool.utils.DataSaver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Telling the user, the download, its resume and its cancel, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TellAndDownloadTest {
	private static final String FILES = "http://localhost:18080/files/";
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);
	private final List<Integer> results = new CopyOnWriteArrayList<Integer>();
	private PushServer server;
	private File dir;

	@Before
	public void start() throws Exception {
		MainActivity.ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		dir = new File(MainActivity.ROOT + MainActivity.UpdaterDirName);
		server = PushServer.start(new File("stubs/push-offers-newer.json"));
	}

	@After
	public void stop() {
		server.stop();
	}

	private void front(boolean inFront) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
				inFront ? Collections.singletonList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
	}

	/** The check from the app in front, told by dialogs: the update's first. */
	private Dialog checkInFront() {
		front(true);
		Updater.init(Robolectric.setupActivity(MainActivity.class), "1004", "5555", "123456");
		Services.runStarted(app);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getShownDialogs().get(0);
	}

	private Intent download(String name, ResultReceiver receiver) {
		return new Intent(app, NetworkRequest.class).setAction("download_file_action").putExtra("guid", "d")
				.putExtra("url", FILES + name).putExtra("flag", UpdateNotification.UpdateFlag)
				.putExtra(NetworkRequest.EXTRA_RESULT_RECEIVER, receiver);
	}

	/** Keeps the task's result codes. */
	private class Recorder extends ResultReceiver {
		Recorder() {
			super(null);
		}

		@Override
		protected void onReceiveResult(int code, Bundle data) {
			results.add(code);
		}
	}

	private void assertInstalled(String name) throws Exception {
		File apk = new File(dir, name);
		assertArrayEquals(server.file(name), Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void newerOfferIsToldByDialogInFrontElseByNotificationWhoseTapBroadcastsItsAction() throws Exception {
		Dialog dialog = checkInFront();
		assertEquals("Push Tool 2.0", ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.update_button_left).getVisibility());
		assertArrayEquals(server.file("icon.png"),
				Files.readAllBytes(new File(DataSaver.getUpdateIconPath(app, null)).toPath()));
		assertEquals(FILES + "icon.png", DataSaver.getUpdateIconUrl(app, null));

		front(false);
		app.startService(new Intent(app, NetworkRequest.class).setAction("download_data_action")
				.putExtra("guid", "t").putExtra("flag", UpdateNotification.PushFlag));
		Services.runStarted(app);
		Notification told = shadowOf(notifications).getNotification(UpdateNotification.PushFlag);
		assertEquals("Try SnakeRun", shadowOf(told).getContentTitle());
		assertTrue(shadowOf(told.contentIntent).isBroadcast());
		Intent tap = shadowOf(told.contentIntent).getSavedIntent();
		assertEquals(UpdaterReceiver.UPDATER_NOTIFICATION_PUSH, tap.getAction());
		assertEquals(UpdaterReceiver.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void dialogsDownloadButtonGetsTheApkAndStartsTheInstaller() throws Exception {
		checkInFront().findViewById(R.id.update_button_right).performClick();
		Services.runStarted(app);
		assertInstalled("game.apk");
		assertEquals(server.file("game.apk").length, DataSaver.getUpdateSumFileLength(app, 0));
	}

	@Test
	public void tapDownloadsTheApkOfItsFlag() {
		DataSaver.saveUpdateApkUrl(app, FILES + "game.apk");
		DataSaver.savePushCurrGameName(app, "SnakeRun");
		DataSaver.savePushApkUrl(app, "SnakeRun", FILES + "snake.apk");
		NetworkRequest service = Robolectric.buildService(NetworkRequest.class).create().get();
		String[] taps = { UpdaterReceiver.UPDATER_NOTIFICATION_UPDATE, UpdaterReceiver.UPDATER_NOTIFICATION_PUSH };
		String[] apks = { "game.apk", "snake.apk" };
		for (int i = 0; i < 2; i++) {
			new UpdaterReceiver().onReceive(app, new Intent(taps[i]));
			service.onHandleIntent(shadowOf(app).getNextStartedService());
			Intent download = shadowOf(app).getNextStartedService();
			assertEquals("download_file_action", download.getAction());
			assertEquals(FILES + apks[i], download.getStringExtra("url"));
			assertEquals(i + 1, download.getIntExtra("flag", 0));
		}
	}

	@Test
	public void killedDownloadResumesWithARangeButOneAtItsTotalIsNotFetchedAgain() throws Exception {
		byte[] game = server.file("game.apk");
		byte[] snake = server.file("snake.apk");
		DataSaver.saveUpdateApkUrl(app, FILES + "game.apk");
		DataSaver.saveUpdateSumFileLength(app, game.length);
		DataSaver.savePushCurrGameName(app, "SnakeRun");
		DataSaver.savePushApkUrl(app, "SnakeRun", FILES + "snake.apk");
		DataSaver.savePushSumFileLength(app, "SnakeRun", snake.length);
		dir.mkdirs();
		Files.write(new File(dir, "game.tmp").toPath(), Arrays.copyOf(game, 1000));
		Files.write(new File(dir, "snake.tmp").toPath(), snake);

		app.startService(new Intent(app, NetworkRequest.class).setAction("check_killed_downloads_task")
				.putExtra("guid", "k"));
		Services.runStarted(app);
		assertEquals(Arrays.asList("game.apk bytes=1000-"), server.fileRequests());
		assertInstalled("game.apk");
		assertFalse(new File(dir, "game.tmp").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void cancelThroughTheServiceStopsTheRunningDownloadAndKeepsItsTmp() throws Exception {
		DataSaver.saveUpdateShowProgress(app, true);
		final NetworkRequest service = Robolectric.buildService(NetworkRequest.class).create().get();
		final Intent cancel = new Intent(app, NetworkRequest.class).setAction("cancel_current_task_action")
				.putExtra("guid", "d");
		final List<Notification> progress = new CopyOnWriteArrayList<Notification>();
		Recorder cancelling = new Recorder() {
			@Override
			protected void onReceiveResult(int code, Bundle data) {
				super.onReceiveResult(code, data);
				if (results.size() == 1) {
					// The download waits on its worker while the main thread hands Android's cancel over.
					progress.add(shadowOf(notifications).getNotification(UpdateNotification.UpdateFlag));
					FutureTask<Integer> onMain = new FutureTask<Integer>(() -> service.onStartCommand(cancel, 0, 2));
					new Handler(Looper.getMainLooper()).post(onMain);
					try {
						onMain.get(5, TimeUnit.SECONDS);
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				}
			}
		};
		service.onStartCommand(download("game.apk", cancelling), 0, 1);
		for (int i = 0; i < 1000 && !results.contains(0) && !results.contains(1); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(Arrays.asList(DownloadFileTask.RESULT_PROGRESS, 1), results);
		assertEquals(R.layout.update_notificationview, progress.get(0).contentView.getLayoutId());
		assertNull(shadowOf(notifications).getNotification(UpdateNotification.UpdateFlag));
		long kept = new File(dir, "game.tmp").length();
		assertTrue(kept > 0 && kept < server.file("game.apk").length);
		assertFalse(new File(dir, "game.apk").exists());
	}

	@Test
	public void failedDownloadIsReportedAndKeptPending() {
		NetworkRequest service = Robolectric.buildService(NetworkRequest.class).create().get();
		service.onHandleIntent(download("missing.apk", new Recorder()));
		assertEquals(Arrays.asList(1), results);
		assertEquals(FILES + "missing.apk", new DownloadFileTask().getPending(app).getStringExtra("url"));
		service.onHandleIntent(download("missing", new Recorder())); // a last segment without a dot
		assertEquals(Arrays.asList(1, 1), results);
	}
}
