package com.solvefen.push.tool.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.ViewGroup;

import com.solvefen.push.stub.PushServer;
import com.solvefen.push.tool.app.MainActivity;
import com.solvefen.push.tool.task.NetworkRequest;
import com.solvefen.push.tool.task.ParseServerDataTask;
import com.solvefen.push.tool.task.Services;
import com.solvefen.push.tool.utils.DataSaver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The check, the saving of its answer and the scheduling, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CheckAndSaveTest {
	private static final String TELL = "download_data_action";
	private final Application app = RuntimeEnvironment.getApplication();
	private PushServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private void serve(String offers) throws IOException {
		server = PushServer.start(new File("stubs/push-offers-" + offers + ".json"));
	}

	/** The flags of the tellings started among the run intents. */
	private static List<Integer> told(List<Intent> run) {
		List<Integer> flags = new ArrayList<Integer>();
		for (Intent intent : run) {
			if (TELL.equals(intent.getAction())) {
				flags.add(intent.getIntExtra("flag", 0));
			}
		}
		return flags;
	}

	private void network(NetworkInfo info) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(info);
	}

	private static NetworkInfo connected(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
	}

	private List<Intent> receive(Intent broadcast) {
		new UpdaterReceiver().onReceive(app, broadcast);
		return Services.runStarted(app);
	}

	private List<Intent> parse(String data, ResultReceiver receiver) {
		app.startService(new Intent(app, NetworkRequest.class).setAction(ParseServerDataTask.TASK_ACTION)
				.putExtra("guid", "g").putExtra("data", data)
				.putExtra(NetworkRequest.EXTRA_RESULT_RECEIVER, receiver));
		return Services.runStarted(app);
	}

	@Test
	public void buttonSendsTheCheckWithTheIdsAndTheAnswerIsParsed() throws Exception {
		serve("older");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewGroup content = activity.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		List<Intent> run = Services.runStarted(app);

		assertEquals(1, server.checks().size());
		Map<String, String> check = server.checks().get(0);
		assertTrue(check.keySet().containsAll(Arrays.asList(ServerData.CmdKey, ServerData.AppKey,
				ServerData.PhonetypeKey, ServerData.NetTypeKey, ServerData.UseridKey,
				ServerData.CheckcodeKey)));
		assertEquals("1004", check.get(ServerData.PidKey));
		assertEquals("5555", check.get(ServerData.CidKey));
		assertEquals("123456", check.get(ServerData.GameUserIdKey));
		assertEquals("1.0", check.get(ServerData.VersionKey));
		assertEquals(app.getPackageName(), check.get(ServerData.PackagenameKey));
		assertEquals(ServerData.updateMessageType, check.get(ServerData.MessageTypeKey));
		boolean parsed = false;
		for (Intent intent : run) {
			parsed |= ParseServerDataTask.TASK_ACTION.equals(intent.getAction())
					&& intent.getStringExtra("data").contains("9:15:0");
		}
		assertTrue(parsed);
	}

	@Test
	public void answerIsSavedAndNewerOffersAreTold() throws Exception {
		serve("newer");
		Updater.init(app, "1004", "5555", "123456");
		List<Intent> run = Services.runStarted(app);

		assertEquals("Push Tool 2.0", DataSaver.getUpdateTitle(app, null));
		assertEquals("http://localhost:18080/files/game.apk", DataSaver.getUpdateApkUrl(app, null));
		assertEquals("2.0", DataSaver.getUpdateLoadProductVersion(app, null));
		assertEquals("1", DataSaver.getUpdateDialogStyle(app, null));
		assertTrue(DataSaver.getUpdateShowProgress(app, false));
		assertEquals("SnakeRun", DataSaver.getPushCurrGameName(app, null));
		assertEquals("Try SnakeRun", DataSaver.getPushTitle(app, "SnakeRun", null));
		assertEquals("http://localhost:18080/files/snake.apk", DataSaver.getPushApkUrl(app, "SnakeRun", null));
		assertEquals("1.2", DataSaver.getPushLoadProductVersion(app, "SnakeRun", null));
		assertEquals("0", DataSaver.getPushCurrProductVersion(app, "SnakeRun", null));
		assertEquals("8:30:0", DataSaver.getRequestNetTime(app, null));
		assertNotNull(DataSaver.getUpdatePushUserId(app, null));
		assertEquals(Arrays.asList(UpdateNotification.UpdateFlag, UpdateNotification.PushFlag), told(run));
	}

	@Test
	public void checkIsSetAtTheRequestTimeAndSentByItsAlarm() throws Exception {
		serve("older");
		new ResponseData(app).saveRequestNetTime("8:30:0");
		Map<Integer, ScheduledAlarm> alarms = new HashMap<Integer, ScheduledAlarm>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			alarms.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_type", 0), alarm);
		}
		assertTrue(alarms.get(670).interval > 0);
		ScheduledAlarm check = alarms.get(659);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(check.triggerAtTime);
		assertEquals(Arrays.asList(8, 30, 0), Arrays.asList(at.get(Calendar.HOUR_OF_DAY),
				at.get(Calendar.MINUTE), at.get(Calendar.SECOND)));
		long ahead = check.triggerAtTime - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);

		receive(shadowOf(check.operation).getSavedIntent());
		assertEquals(1, server.checks().size());
	}

	@Test
	public void offlineOrFailedCheckIsKeptAndReplayedOnceOnWifi() throws Exception {
		Intent replay = new Intent(UpdaterReceiver.UPDATER_ALARM_RECEIVED).putExtra("alarm_type", 670);
		serve("older");
		network(null);
		Updater.get().changeContext(app);
		Updater.get().sendRequest(Updater.DataAddress, "0", "", ServerData.updateMessageType);
		Services.runStarted(app);
		network(connected(ConnectivityManager.TYPE_MOBILE));
		assertTrue(receive(replay).isEmpty());
		assertTrue(server.checks().isEmpty());
		server.stop();
		network(connected(ConnectivityManager.TYPE_WIFI));
		assertEquals(1, receive(replay).size()); // the server is down: fails and stays pending

		serve("older");
		receive(replay);
		receive(replay);
		assertEquals(1, server.checks().size());
	}

	@Test
	public void olderOrEqualOffersAreNotTold() {
		DataSaver.saveUpdateCurrProductVersion(app, "1.0");
		PackageInfo snake = new PackageInfo();
		snake.packageName = "com.solvefen.game.snake";
		snake.versionName = "1.2";
		shadowOf(app.getPackageManager()).installPackage(snake);
		List<Intent> run = parse("[{\"update\":{\"updateversion\":\"0.9\"},\"push\":{\"product_name\":"
				+ "\"SnakeRun\",\"packagename\":\"com.solvefen.game.snake\",\"updateversion\":\"1.2\"}}]", null);

		assertEquals("0.9", DataSaver.getUpdateLoadProductVersion(app, null));
		assertEquals("1.2", DataSaver.getPushCurrProductVersion(app, "SnakeRun", null));
		assertTrue(told(run).isEmpty());
		// Number by number: 0.9.9 is older than 1.0, though "099" would be above "10".
		assertTrue(told(parse("[{\"update\":{\"updateversion\":\"0.9.9\"}}]", null)).isEmpty());
	}

	@Test
	public void malformedAnswerOrEntriesSaveNothing() {
		final List<Integer> results = new ArrayList<Integer>();
		ResultReceiver receiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				results.add(resultCode);
			}
		};
		parse("<html>busy</html>", receiver);
		List<Intent> run = parse("[{\"update\":\"2.0\",\"push\":{\"product_name\":\"SnakeRun\"},\"requesttime\":"
				+ "\"soon\"},{\"update\":{\"updateversion\":\"v2\"},\"push\":null,\"requesttime\":\"8:30\"}]", receiver);

		assertEquals(Arrays.asList(1, 0), results);
		assertNull(DataSaver.getRequestNetTime(app, null));
		assertNull(DataSaver.getUpdateLoadProductVersion(app, null));
		assertNull(DataSaver.getPushCurrGameName(app, null));
		assertTrue(told(run).isEmpty());
	}
}
