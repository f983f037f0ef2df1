package com.solvefen.push.tool.task;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.solvefen.push.tool.core.UpdateNotification;
import com.solvefen.push.tool.utils.DataSaver;

import java.util.UUID;

/**
 * A tap on the notification (or the dialog's download button): downloads the apk of the saved
 * update or the current push, picked by the extra "flag".
 */
public class FromNotifTask extends BasicTask {

	@Override
	protected void performExecute(Intent intent, Context context, ResultReceiver feedback) {
		int flag = intent.getIntExtra("flag", UpdateNotification.UpdateFlag);
		String url = flag == UpdateNotification.PushFlag ? DataSaver.getPushApkUrl(context,
				DataSaver.getPushCurrGameName(context, ""), "") : DataSaver.getUpdateApkUrl(context, "");
		if (url.length() == 0) {
			return;
		}
		Intent download = new Intent(context, NetworkRequest.class);
		download.setAction("download_file_action");
		download.putExtra("guid", UUID.randomUUID().toString());
		download.putExtra("url", url);
		download.putExtra("flag", flag);
		context.startService(download);
	}
}
