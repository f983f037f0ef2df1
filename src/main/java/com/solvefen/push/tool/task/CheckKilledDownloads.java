package com.solvefen.push.tool.task;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.solvefen.push.tool.app.MainActivity;
import com.solvefen.push.tool.core.UpdateNotification;
import com.solvefen.push.tool.utils.DataSaver;

import java.io.File;
import java.util.UUID;

/**
 * Resumes the downloads a killed process left: the update's or the current push's .tmp file that
 * is shorter than the total length saved for it.
 */
public class CheckKilledDownloads extends BasicTask {

	@Override
	protected void performExecute(Intent intent, Context context, ResultReceiver feedback) {
		String gameName = DataSaver.getPushCurrGameName(context, "");
		String[] urls = { DataSaver.getUpdateApkUrl(context, null),
				DataSaver.getPushApkUrl(context, gameName, null) };
		long[] totals = { DataSaver.getUpdateSumFileLength(context, 0),
				DataSaver.getPushSumFileLength(context, gameName, 0) };
		int[] flags = { UpdateNotification.UpdateFlag, UpdateNotification.PushFlag };
		for (int i = 0; i < urls.length; i++) {
			String tmpName = MainActivity.getNameFromUrl(urls[i], ".tmp");
			if (tmpName == null) {
				continue;
			}
			File tmp = new File(tmpName);
			if (tmp.exists() && tmp.length() < totals[i]) {
				Intent download = new Intent(context, NetworkRequest.class);
				download.setAction("download_file_action");
				download.putExtra("guid", UUID.randomUUID().toString());
				download.putExtra("url", urls[i]);
				download.putExtra("flag", flags[i]);
				context.startService(download);
			}
		}
	}
}
