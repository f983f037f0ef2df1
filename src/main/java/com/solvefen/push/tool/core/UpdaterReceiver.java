package com.solvefen.push.tool.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.solvefen.push.tool.utils.DataSaver;
import com.solvefen.push.tool.utils.NetworkUtils;

/**********************************************************
 * * 类描述：系统消息接收(闹铃/网络切换等),控制
 * 
 ***********************************************************/
public class UpdaterReceiver extends BroadcastReceiver {
	public static final String UPDATER_ALARM_RECEIVED = "updater_alarm_receved_action";
	public static final String UPDATER_NOTIFICATION_UPDATE = "updater_notification_update_action";
	public static final String UPDATER_NOTIFICATION_PUSH = "updater_notification_push_action";

	/**
	 * 广播消息接收
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.e("UpdaterReceiver", "---- Broadcast received action: " + action);
		// Rebinds the updater to this receiver's context before any branch uses it.
		Updater.get().changeContext(context);
		if (action.equals(UPDATER_ALARM_RECEIVED)) {
			// 闹铃检测
			Log.e("UpdaterReceiver", "---- Broadcast received action://闹铃检测");
			// Alarm type 659 runs the server-timed check; 670 runs the automatic check. Any other
			// value, including the default 0, does nothing.
			int mode = intent.getIntExtra("alarm_type", 0);
			if (mode == AlarmHelper.CHECK_ALARM) {
				// 根据服务端的时间检测
				Log.e("UpdaterReceiver", "---- Broadcast received action://根据服务端的时间检测");
				// Clears the detect flag before a server-timed check is sent.
				DataSaver.saveDetectFlag(context, 0);
				Updater.get().sendRequest(
						Updater.DataAddress,
						"0",
						DataSaver.getCheckCode(context, ""),
						ServerData.updateMessageType);
			} else if (mode == AlarmHelper.PENDING_ALARM) {
				// 自动发起的检测
				Log.e("UpdaterReceiver", "---- Broadcast received action://自动发起检测");
				// The automatic check replays queued requests only on a connected Wi-Fi link;
				// otherwise they stay pending.
				if (NetworkUtils.isNetworkConnected(context)
						&& NetworkUtils.isWiFi(context)) {
					Log.e("UpdaterReceiver",
							"---- Broadcast received action://自动发起检测 wifi");
					Updater.get().queuePedingRequests();
				}
			}
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// 网络状态发生变化检测
			Log.e("UpdaterReceiver",
					"---- Broadcast received action: //网络状态发生变化检测");
			if (NetworkUtils.isNetworkConnected(context)
					&& NetworkUtils.isWiFi(context)) {
				Log.e("UpdaterReceiver",
						"---- Broadcast received action: //网络状态发生变化检测 wifi");
				// A switch to Wi-Fi clears the detect flag and schedules the next check alarm.
				DataSaver.saveDetectFlag(context, 0);
				// 下一次检测时间，启动闹钟，重新计算下一次检测时间
				AlarmHelper.setNextCheckPending(context, 1);
			}
		} else if (action.equals(UPDATER_NOTIFICATION_UPDATE)) {
			// 点击update
			Log.e("UpdaterReceiver", "---- Broadcast received action: 通知栏update点击操作");
			// Notification taps start a download, picking update or push content by the flag.
			Updater.get().downloadFromNotification(0, UpdateNotification.UpdateFlag);
		} else if (action.equals(UPDATER_NOTIFICATION_PUSH)) {
			// 点击push
			Log.e("UpdaterReceiver", "---- Broadcast received action: //通知栏push点击操作");
			Updater.get().downloadFromNotification(0, UpdateNotification.PushFlag);
		}
	}
}
