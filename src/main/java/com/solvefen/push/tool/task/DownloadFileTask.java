package com.solvefen.push.tool.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.solvefen.push.tool.app.MainActivity;
import com.solvefen.push.tool.core.UpdateNotification;
import com.solvefen.push.tool.utils.DataSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the apk "url" of the update or push ("flag") into its .tmp file, resuming from the
 * bytes already there, then renames it to .apk and starts the package installer on it. Reports
 * RESULT_PROGRESS (percent under "progress") while it runs, then 0 when installed or 1.
 */
public class DownloadFileTask extends BasicTask {
	public static final int RESULT_PROGRESS = 2;

	@Override
	protected void performExecute(Intent intent, Context context, ResultReceiver feedback) {
		String url = intent.getStringExtra("url");
		int flag = intent.getIntExtra("flag", UpdateNotification.UpdateFlag);
		boolean push = flag == UpdateNotification.PushFlag;
		String gameName = DataSaver.getPushCurrGameName(context, "");
		UpdateNotification notification = null;
		if (push ? DataSaver.getPushShowProgress(context, gameName, false)
				: DataSaver.getUpdateShowProgress(context, false)) {
			notification = new UpdateNotification(context);
		}
		String title = push ? DataSaver.getPushTitle(context, gameName, "")
				: DataSaver.getUpdateTitle(context, "");
		File tmp = new File(MainActivity.getNameFromUrl(url, ".tmp"));
		HttpURLConnection connection = null;
		try {
			long done = tmp.length();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (done > 0) {
				connection.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// The whole file came: start over.
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			long total = done + connection.getContentLength();
			if (push) {
				DataSaver.savePushSumFileLength(context, gameName, total);
			} else {
				DataSaver.saveUpdateSumFileLength(context, total);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(tmp, done > 0);
			byte[] buffer = new byte[8192];
			int read;
			int shown = -1;
			try {
				while (!isCancelled() && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					int percent = (int) (done * 100 / total);
					if (percent != shown) {
						shown = percent;
						if (notification != null) {
							notification.showProgress(flag, title + " " + percent + "%", percent);
						}
						Bundle progress = new Bundle();
						progress.putInt("progress", percent);
						sendUpdate(RESULT_PROGRESS, progress);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (isCancelled()) {
				// The .tmp stays for a later resume.
				sendUpdate(1, new Bundle());
				return;
			}
			if (done != total) {
				throw new IOException("got " + done + " of " + total + " bytes");
			}
			File apk = new File(MainActivity.getNameFromUrl(url, ".apk"));
			apk.delete();
			if (!tmp.renameTo(apk)) {
				throw new IOException("cannot rename " + tmp);
			}
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(install);
			sendUpdate(0, new Bundle());
		} catch (IOException e) {
			e.printStackTrace();
			savePending(context, intent);
			sendUpdate(1, new Bundle());
		} finally {
			if (notification != null) {
				notification.cancel(flag);
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
