package com.solvefen.push.tool.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.solvefen.push.tool.core.ResponseData;
import com.solvefen.push.tool.core.ServerData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * * 任务描述：解析服务器返回数据
 * 
 ***********************************************************/
public class ParseServerDataTask extends BasicTask {
	// TASK_ACTION,具体任务开始标示
	public static final String TASK_ACTION = "parse_server_data_action";

	@Override
	protected void performExecute(Intent intent, Context context,
			ResultReceiver feedback) {
		// Stays 1 (failure) unless the whole array parses; finally always reports the result, with
		// an empty bundle.
		int result = 1;
		Bundle data = new Bundle();
		JSONArray dataArray;
		try {
			ResponseData responseData = new ResponseData(context);
			// A missing "data" extra or malformed JSON lands in the JSONException catch, so no
			// entry is saved.
			dataArray = new JSONArray(intent.getStringExtra("data"));
			// Every entry overwrites the same saved values, so with several entries the last one
			// wins.
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject entry = dataArray.getJSONObject(i);
				String update = entry.optString(ServerData.UpdateKey, null);
				responseData.saveUpdateTypeData(update);
				// Defaults to "21:30:0" when the entry has no request time.
				String requestNetTime = entry.optString(ServerData.RequestTimeKey, "21:30:0");
				responseData.saveRequestNetTime(requestNetTime);
				String userid = entry.optString(ServerData.UseridKey, null);
				responseData.saveUpdateUserId(userid);
				String push = entry.optString(ServerData.PushKey,null);
				responseData.savePushTypeData(push);
			}
			result = 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			sendUpdate(result, data);
		}
	}

	@Override
	public void savePending(Context context, Intent intent) {
		// Stores a single pending slot; a later save replaces the earlier data.
		SharedPreferences sharedPrefs = context.getSharedPreferences(TASK_ACTION,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("pending", true);
		editor.putString("data",
				intent.getStringExtra("data"));
		editor.commit();
	}

	@Override
	public Intent getPending(Context context) {
		Intent intent = new Intent(context, NetworkRequest.class);
		intent.setAction(TASK_ACTION);
		SharedPreferences sharedPrefs = context.getSharedPreferences(TASK_ACTION,
				Context.MODE_PRIVATE);
		// Returns null when nothing is pending. Reading clears the flag, so a pending request is
		// handed out only once.
		boolean pending = sharedPrefs.getBoolean("pending", false);
		if (pending == false) {
			intent = null;
		} else {
			String data = sharedPrefs.getString("data", "");
			intent.putExtra("data", data);
			sharedPrefs.edit().putBoolean("pending", false).commit();
		}
		return intent;
	}
}
