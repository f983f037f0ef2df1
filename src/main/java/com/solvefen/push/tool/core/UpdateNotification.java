package com.solvefen.push.tool.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import com.solvefen.push.tool.R;
import com.solvefen.push.tool.utils.DataSaver;

/**
 * The status bar side of an update (UpdateFlag) or push (PushFlag): the notification that tells
 * of it, and the download progress. The flag is also the notification's id.
 */
public class UpdateNotification {
	/**
	 * The flags are also the notification ids and the tap's request codes, so an update and a push
	 * keep separate notifications and tap intents.
	 */
	public static final int UpdateFlag = 1;
	public static final int PushFlag = 2;
	private static final String CHANNEL_ID = "updater";
	private Context context;
	private NotificationManager manager;

	public UpdateNotification(Context context) {
		this.context = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Tells of the saved update or push; a tap broadcasts its action to UpdaterReceiver. */
	public void showNotification(int flag) {
		// A push's texts are read from the current game's preferences file.
		String gameName = DataSaver.getPushCurrGameName(context, "");
		boolean push = flag == PushFlag;
		Intent tap = new Intent(context, UpdaterReceiver.class);
		tap.setAction(push ? UpdaterReceiver.UPDATER_NOTIFICATION_PUSH
				: UpdaterReceiver.UPDATER_NOTIFICATION_UPDATE);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists only from Android M on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		Notification.Builder builder = builder()
				.setContentTitle(push ? DataSaver.getPushTitle(context, gameName, "")
						: DataSaver.getUpdateTitle(context, ""))
				.setContentText(push ? DataSaver.getPushContent(context, gameName, "")
						: DataSaver.getUpdateContent(context, ""))
				.setContentIntent(PendingIntent.getBroadcast(context, flag, tap, flags))
				.setAutoCancel(true);
		Bitmap icon = icon(flag);
		if (icon != null) {
			builder.setLargeIcon(icon);
		}
		// The same id replaces that flag's progress notification.
		manager.notify(flag, builder.build());
	}

	/** Shows the download's progress in update_notificationview. */
	public void showProgress(int flag, String text, int percent) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.update_notificationview);
		Bitmap icon = icon(flag);
		if (icon != null) {
			views.setImageViewBitmap(R.id.notifyIcon, icon);
		}
		views.setTextViewText(R.id.text, text);
		// Maximum 100, so percent runs from 0 to 100; false makes the bar determinate.
		views.setProgressBar(R.id.progress, 100, percent, false);
		// Ongoing, so the user cannot swipe it away during the download; it goes only through
		// notify with the same id or cancel.
		manager.notify(flag, builder().setContent(views).setOngoing(true).build());
	}

	public void cancel(int flag) {
		manager.cancel(flag);
	}

	/** The icon DownloadParamsTask saved, or null for the launcher icon. */
	public Bitmap icon(int flag) {
		String path = flag == PushFlag ? DataSaver.getPushIconPath(context,
				DataSaver.getPushCurrGameName(context, ""), null) : DataSaver.getUpdateIconPath(context, null);
		// decodeFile gives null for a missing or unreadable file, which also leaves the launcher
		// icon.
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	private Notification.Builder builder() {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating the channel again on every build is allowed; an existing channel keeps the
			// user's settings.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Updates",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// A notification without a small icon is not shown.
		return builder.setSmallIcon(R.drawable.ic_launcher);
	}
}
