package com.solvefen.push.tool.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.solvefen.push.tool.task.NetworkRequest;
import com.solvefen.push.tool.utils.DataSaver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Saves one answer entry of the push server through DataSaver, and starts the telling
 * (DownloadParamsTask) when the saved update or push is newer than what is installed.
 */
public class ResponseData {
	/** Versions are digits and dots: DataSaver compares them as numbers. */
	private static final String VERSION = "\\d+(\\.\\d+)*";
	private Context context;

	public ResponseData(Context context) {
		this.context = context;
	}

	public void saveUpdateTypeData(String update) {
		// A malformed entry leaves the saved update untouched.
		JSONObject json = readEntry(update);
		if (json == null) {
			return;
		}
		// optString gives "" for a missing key, so a partial entry still overwrites every field.
		DataSaver.saveUpdateTitle(context, json.optString(ServerData.TitleKey));
		DataSaver.saveUpdateContent(context, json.optString(ServerData.ContentKey));
		DataSaver.saveUpdateApkUrl(context, json.optString(ServerData.ApkUrlKey));
		DataSaver.saveUpdateLoadProductVersion(context, json.optString(ServerData.UpVersionKey));
		DataSaver.saveUpdateDialogStyle(context, json.optString(ServerData.ButtonKey));
		DataSaver.saveUpdateIconUrl(context, json.optString(ServerData.IconUrlKey));
		DataSaver.saveUpdateShowProgress(context, json.optBoolean(ServerData.ShowDownloadProgress));
		DataSaver.saveUpdateMessageID(context, json.optString(ServerData.MessageIdKey));
		// (current, loaded): below 0 when the loaded version is the newer one.
		if (DataSaver.getUpdateVersionIcreased(context) < 0) {
			tell(UpdateNotification.UpdateFlag);
		}
	}

	/** A push is kept in the preferences file named after its game. */
	public void savePushTypeData(String push) {
		JSONObject json = readEntry(push);
		// A push needs a product name, since the name picks its preferences file.
		if (json == null || json.optString(ServerData.ProductNameKey).length() == 0) {
			return;
		}
		String gameName = json.optString(ServerData.ProductNameKey);
		// "0" stays when the package is missing or its versionName is not digits and dots (for
		// example "1.2-beta"), so any offered version counts as newer.
		String currentVersion = "0";
		String packageName = json.optString(ServerData.PackagenameKey);
		if (packageName.length() > 0) {
			try {
				String installed = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
				if (installed != null && installed.matches(VERSION)) {
					currentVersion = installed;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Not installed: any offered version is newer.
			}
		}
		// Saved first; the notification and icon code find the push's file through this current
		// name, so a later push entry replaces it.
		DataSaver.savePushCurrGameName(context, gameName);
		DataSaver.savePushGameName(context, gameName, gameName);
		DataSaver.savePushTitle(context, gameName, json.optString(ServerData.TitleKey));
		DataSaver.savePushContent(context, gameName, json.optString(ServerData.ContentKey));
		DataSaver.savePushApkUrl(context, gameName, json.optString(ServerData.ApkUrlKey));
		DataSaver.savePushIconUrl(context, gameName, json.optString(ServerData.IconUrlKey));
		DataSaver.savePushLoadProductVersion(context, gameName, json.optString(ServerData.UpVersionKey));
		DataSaver.savePushCurrProductVersion(context, gameName, currentVersion);
		DataSaver.savePushType(context, gameName, json.optInt(ServerData.PushTypeKey));
		DataSaver.savePushID(context, gameName, json.optString(ServerData.PushIdKey));
		DataSaver.savePushShowProgress(context, gameName, json.optBoolean(ServerData.ShowDownloadProgress));
		// Same sign rule as for the update: below 0 means the offered version is newer.
		if (DataSaver.getPushVersionIcreased(context, gameName) < 0) {
			tell(UpdateNotification.PushFlag);
		}
	}

	/** A new time of day ("H:m:s") for the checks is saved and the next check rescheduled. */
	public void saveRequestNetTime(String requestNetTime) {
		// Each part must have one or two digits, for example "7:5:0". An unchanged time returns
		// without rescheduling, so the next alarm is not moved on every answer.
		if (requestNetTime == null || !requestNetTime.matches("\\d{1,2}:\\d{1,2}:\\d{1,2}")
				|| requestNetTime.equals(DataSaver.getRequestNetTime(context, null))) {
			return;
		}
		DataSaver.saveRequestNetTime(context, requestNetTime);
		AlarmHelper.setNextCheckPending(context, 1);
	}

	public void saveUpdateUserId(String userid) {
		// Null or empty keeps the id saved earlier.
		if (userid != null && userid.length() > 0) {
			DataSaver.saveUpdatePushUserId(context, userid);
		}
	}

	/** The entry as JSON, or null when it is missing or malformed or its version is not a VERSION. */
	private static JSONObject readEntry(String text) {
		if (text == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			// A missing version key throws and gives null; a version such as "1.2a" fails VERSION
			// and also gives null.
			return json.getString(ServerData.UpVersionKey).matches(VERSION) ? json : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/** Starts DownloadParamsTask, which fetches the icon and tells the user. */
	private void tell(int flag) {
		Intent intent = new Intent(context, NetworkRequest.class);
		intent.setAction("download_data_action");
		intent.putExtra("guid", UUID.randomUUID().toString());
		intent.putExtra("flag", flag);
		context.startService(intent);
	}
}
