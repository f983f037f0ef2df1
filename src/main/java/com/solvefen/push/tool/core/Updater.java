package com.solvefen.push.tool.core;

import android.content.Context;
import android.content.Intent;

import com.solvefen.push.tool.task.BasicTask;
import com.solvefen.push.tool.task.CheckKilledDownloads;
import com.solvefen.push.tool.task.DownloadFileTask;
import com.solvefen.push.tool.task.DownloadParamsTask;
import com.solvefen.push.tool.task.FromNotifTask;
import com.solvefen.push.tool.task.NetworkRequest;
import com.solvefen.push.tool.task.ParseServerDataTask;
import com.solvefen.push.tool.task.RequestServerTask;
import com.solvefen.push.tool.utils.ActivityHelper;
import com.solvefen.push.tool.utils.DataSaver;

import java.util.UUID;

/**
 * The tool's entry point: keeps the ids and the context, and starts NetworkRequest for the
 * checks, the replays of pending work and the downloads asked from a notification.
 */
public class Updater {
	/** The push server's check address. */
	public static final String DataAddress = "http://localhost:18080/check";
	/**
	 * One instance holds the context for every later call.
	 */
	private static Updater instance;
	private Context context;

	public static void init(Context context, String productId, String channelId, String gameUserId) {
		DataSaver.saveProductId(context, productId);
		DataSaver.saveChannelId(context, channelId);
		DataSaver.saveGameUserid(context, gameUserId);
		// The installed version of this app is saved as current; the update comparison checks the
		// loaded version against it.
		DataSaver.saveUpdateCurrProductVersion(context, ActivityHelper.getVersion(context));
		Updater updater = get();
		// Must come before task(), which builds its intents with this context.
		updater.changeContext(context);
		// Every init sets the check alarm again, which replaces the earlier one.
		AlarmHelper.setNextCheckPending(context, 1);
		// The killed-downloads check is started before the first server request.
		context.startService(updater.task("check_killed_downloads_task"));
		// The first request has cmd "0"; the check code is "" when none is saved yet.
		updater.sendRequest(DataAddress, "0", DataSaver.getCheckCode(context, ""),
				ServerData.updateMessageType);
	}

	/**
	 * Synchronized, so two first calls cannot create two instances.
	 */
	public static synchronized Updater get() {
		if (instance == null) {
			instance = new Updater();
		}
		return instance;
	}

	/** The context last given (an Activity when the app is in front). */
	public Context getContext() {
		return context;
	}

	public void changeContext(Context context) {
		this.context = context;
	}

	public void sendRequest(String address, String cmd, String checkCode, String messageType) {
		Intent intent = task("request_server_data_action");
		intent.putExtra(RequestServerTask.EXTRA_ADDRESS, address);
		intent.putExtra(ServerData.CmdKey, cmd);
		intent.putExtra(ServerData.CheckcodeKey, checkCode);
		intent.putExtra(ServerData.MessageTypeKey, messageType);
		context.startService(intent);
	}

	/** Hands every task's pending work back to NetworkRequest, each with a new guid. */
	public void queuePedingRequests() {
		BasicTask[] tasks = { new RequestServerTask(), new ParseServerDataTask(),
				new DownloadParamsTask(), new DownloadFileTask(), new FromNotifTask(),
				new CheckKilledDownloads() };
		for (int i = 0; i < tasks.length; i++) {
			// getPending clears what it returns, so each pending intent goes back only once. Its
			// saved guid is the old one, so a new guid replaces it.
			Intent intent = tasks[i].getPending(context);
			if (intent != null) {
				intent.putExtra("guid", UUID.randomUUID().toString());
				context.startService(intent);
			}
		}
	}

	public void downloadFromNotification(int id, int flag) {
		Intent intent = task("from_notification_action");
		intent.putExtra("id", id);
		intent.putExtra("flag", flag);
		context.startService(intent);
	}

	/** A NetworkRequest intent for the action, with a new guid. */
	private Intent task(String action) {
		Intent intent = new Intent(context, NetworkRequest.class);
		intent.setAction(action);
		intent.putExtra("guid", UUID.randomUUID().toString());
		return intent;
	}
}
