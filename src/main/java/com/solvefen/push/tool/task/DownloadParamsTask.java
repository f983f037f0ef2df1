package com.solvefen.push.tool.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvefen.push.tool.R;
import com.solvefen.push.tool.app.MainActivity;
import com.solvefen.push.tool.core.UpdateNotification;
import com.solvefen.push.tool.core.Updater;
import com.solvefen.push.tool.utils.ActivityHelper;
import com.solvefen.push.tool.utils.DataSaver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the icon of the saved update or the current push (extra "flag") and tells the user:
 * the update_dialog when the app is in front, else a notification.
 */
public class DownloadParamsTask extends BasicTask {
	/** Dialog style (ServerData.ButtonKey) of an update that offers only the download button. */
	private static final String ONE_BUTTON_STYLE = "1";

	@Override
	protected void performExecute(Intent intent, final Context context, ResultReceiver feedback) {
		final int flag = intent.getIntExtra("flag", UpdateNotification.UpdateFlag);
		String gameName = DataSaver.getPushCurrGameName(context, "");
		String iconUrl = flag == UpdateNotification.PushFlag ? DataSaver.getPushIconUrl(context,
				gameName, null) : DataSaver.getUpdateIconUrl(context, null);
		String iconPath = MainActivity.getNameFromUrl(iconUrl, ".png");
		if (iconPath != null) {
			try {
				download(iconUrl, iconPath);
				if (flag == UpdateNotification.PushFlag) {
					DataSaver.savePushIconPath(context, gameName, iconPath);
				} else {
					DataSaver.saveUpdateIconPath(context, iconPath);
				}
			} catch (IOException e) {
				// Told without the icon: the launcher icon stands in.
				e.printStackTrace();
			}
		}
		final Context front = Updater.get().getContext();
		if (front instanceof Activity
				&& ActivityHelper.isTopActivity(context, context.getPackageName())) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showDialog((Activity) front, flag);
				}
			});
		} else {
			new UpdateNotification(context).showNotification(flag);
		}
	}

	private static void download(String url, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(path);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			in.close();
		} finally {
			connection.disconnect();
		}
	}

	/** The update_dialog: the right button downloads as the notification's tap does. */
	private static void showDialog(Activity activity, final int flag) {
		boolean push = flag == UpdateNotification.PushFlag;
		String gameName = DataSaver.getPushCurrGameName(activity, "");
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.update_dialog);
		Bitmap icon = new UpdateNotification(activity).icon(flag);
		if (icon != null) {
			((ImageView) dialog.findViewById(R.id.update_icon)).setImageBitmap(icon);
		}
		((TextView) dialog.findViewById(R.id.update_title)).setText(push ? DataSaver.getPushTitle(
				activity, gameName, "") : DataSaver.getUpdateTitle(activity, ""));
		((TextView) dialog.findViewById(R.id.update_message)).setText(push ? DataSaver
				.getPushContent(activity, gameName, "") : DataSaver.getUpdateContent(activity, ""));
		View close = dialog.findViewById(R.id.update_button_left);
		if (!push && ONE_BUTTON_STYLE.equals(DataSaver.getUpdateDialogStyle(activity, ""))) {
			close.setVisibility(View.GONE);
			dialog.setCancelable(false);
		}
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.update_button_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Updater.get().downloadFromNotification(0, flag);
			}
		});
		dialog.show();
	}
}
