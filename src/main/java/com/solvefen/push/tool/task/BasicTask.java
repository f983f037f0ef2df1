package com.solvefen.push.tool.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.solvefen.push.tool.utils.NetworkUtils;

import java.util.Map;

/**
 * One unit of work that NetworkRequest runs for an intent action. Offline, the work is kept
 * pending (savePending) until Updater.queuePedingRequests hands it back.
 */
public abstract class BasicTask {
	/** Prefix of the pending extras in the task's preferences file. */
	private static final String EXTRA_PREFIX = "extra.";
	private ResultReceiver receiver;
	/**
	 * Volatile, so a cancel asked from another thread is seen by the running work.
	 */
	private volatile boolean cancelled;

	public void execute(Intent intent, Context context, ResultReceiver receiver) {
		// Kept for sendUpdate; when the intent is only saved as pending, the receiver gets nothing
		// now.
		this.receiver = receiver;
		if (NetworkUtils.isNetworkConnected(context)) {
			performExecute(intent, context, receiver);
		} else {
			savePending(context, intent);
		}
	}

	protected abstract void performExecute(Intent intent, Context context, ResultReceiver feedback);

	/** Reports to the ResultReceiver, when the intent brought one. */
	protected void sendUpdate(int result, Bundle data) {
		if (receiver != null) {
			receiver.send(result, data);
		}
	}

	public void requestCancel() {
		cancelled = true;
	}

	protected boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Keeps one pending intent per task class: its action and its String, int, long and boolean
	 * extras. A later save replaces the earlier one.
	 */
	public void savePending(Context context, Intent intent) {
		SharedPreferences.Editor editor = context.getSharedPreferences(getClass().getName(),
				Context.MODE_PRIVATE).edit();
		// Clears first, so extras of the previous pending intent never mix into this one.
		editor.clear();
		editor.putString("action", intent.getAction());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Extras of other types, such as Parcelables like a ResultReceiver, are not kept.
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value instanceof String) {
					editor.putString(EXTRA_PREFIX + key, (String) value);
				} else if (value instanceof Integer) {
					editor.putInt(EXTRA_PREFIX + key, (Integer) value);
				} else if (value instanceof Long) {
					editor.putLong(EXTRA_PREFIX + key, (Long) value);
				} else if (value instanceof Boolean) {
					editor.putBoolean(EXTRA_PREFIX + key, (Boolean) value);
				}
			}
		}
		// commit writes synchronously, so the pending intent is stored before this returns.
		editor.commit();
	}

	/** Gives the pending intent back once, for NetworkRequest; null when nothing is pending. */
	public Intent getPending(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(getClass().getName(),
				Context.MODE_PRIVATE);
		// "action" has no prefix, so it never collides with an extra; without it nothing is
		// pending.
		String action = sharedPrefs.getString("action", null);
		if (action == null) {
			return null;
		}
		// The rebuilt intent always targets NetworkRequest.
		Intent intent = new Intent(context, NetworkRequest.class);
		intent.setAction(action);
		for (Map.Entry<String, ?> entry : sharedPrefs.getAll().entrySet()) {
			if (!entry.getKey().startsWith(EXTRA_PREFIX)) {
				continue;
			}
			String key = entry.getKey().substring(EXTRA_PREFIX.length());
			Object value = entry.getValue();
			if (value instanceof String) {
				intent.putExtra(key, (String) value);
			} else if (value instanceof Integer) {
				intent.putExtra(key, ((Integer) value).intValue());
			} else if (value instanceof Long) {
				intent.putExtra(key, ((Long) value).longValue());
			} else if (value instanceof Boolean) {
				intent.putExtra(key, ((Boolean) value).booleanValue());
			}
		}
		// Cleared after reading, so the same pending intent is never given out twice.
		sharedPrefs.edit().clear().commit();
		return intent;
	}
}
