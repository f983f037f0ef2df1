package com.solvefen.push.tool.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;

import com.solvefen.push.tool.core.ServerData;
import com.solvefen.push.tool.utils.ActivityHelper;
import com.solvefen.push.tool.utils.DataSaver;
import com.solvefen.push.tool.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends the check as a GET query of the ServerData request keys to the "address" extra and hands
 * the answer to ParseServerDataTask. The cmd, check code and message type come in the extras
 * named by their ServerData keys.
 */
public class RequestServerTask extends BasicTask {
	public static final String EXTRA_ADDRESS = "address";

	@Override
	protected void performExecute(Intent intent, Context context, ResultReceiver feedback) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(ServerData.CmdKey, intent.getStringExtra(ServerData.CmdKey));
		params.put(ServerData.AppKey, context.getApplicationInfo()
				.loadLabel(context.getPackageManager()).toString());
		params.put(ServerData.PidKey, DataSaver.getProductId(context, ""));
		params.put(ServerData.CidKey, DataSaver.getChannelId(context, ""));
		params.put(ServerData.VersionKey, ActivityHelper.getVersion(context));
		params.put(ServerData.PackagenameKey, ActivityHelper.getCurrPackageName(context));
		params.put(ServerData.NetTypeKey, NetworkUtils.getNetworkTypeName(context));
		params.put(ServerData.GameUserIdKey, DataSaver.getGameUserid(context, ""));
		params.put(ServerData.UseridKey, DataSaver.getUpdatePushUserId(context, ""));
		params.put(ServerData.CheckcodeKey, intent.getStringExtra(ServerData.CheckcodeKey));
		params.put(ServerData.MessageTypeKey, intent.getStringExtra(ServerData.MessageTypeKey));
		TelephonyManager phone = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			params.put(ServerData.PhonetypeKey, String.valueOf(phone.getPhoneType()));
			params.put(ServerData.ImeiKey, phone.getDeviceId());
			params.put(ServerData.ImsiKey, phone.getSubscriberId());
			params.put(ServerData.PhonenumberKey, phone.getLine1Number());
		} catch (SecurityException e) {
			// Without READ_PHONE_STATE (or on Android 10+) the phone ids are not given: sent without them.
		}
		HttpURLConnection connection = null;
		try {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				String value = param.getValue() == null ? "" : param.getValue();
				query.append(query.length() == 0 ? "?" : "&").append(param.getKey()).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(intent.getStringExtra(EXTRA_ADDRESS) + query)
					.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder answer = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				answer.append(line).append('\n');
			}
			reader.close();
			Intent parse = new Intent(context, NetworkRequest.class);
			parse.setAction(ParseServerDataTask.TASK_ACTION);
			parse.putExtra("data", answer.toString());
			parse.putExtra("guid", UUID.randomUUID().toString());
			context.startService(parse);
			sendUpdate(0, new Bundle());
		} catch (IOException e) {
			e.printStackTrace();
			// Kept for the next replay of pending work (alarm 670 on Wi-Fi).
			savePending(context, intent);
			sendUpdate(1, new Bundle());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
