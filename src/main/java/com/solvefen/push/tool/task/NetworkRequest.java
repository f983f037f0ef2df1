package com.solvefen.push.tool.task;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**********************************************************
 * * 类描述：网络IntentService,分发处理各种网络请求
 * * 
 * 
 ***********************************************************/

public class NetworkRequest extends IntentService {

	/**
	 * 临时任务,需要及时耗时的任务完成
	 */
	private Map<String, BasicTask> runningTasks;
	/**
	 * Key of the ResultReceiver extra through which tasks report back; it may be absent.
	 */
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

	public NetworkRequest() {
		super("Network request");
		// Tasks run one at a time on the IntentService worker thread, so this map holds at most
		// the running task; a cancel reads it from the main thread (onStartCommand).
		runningTasks = new ConcurrentHashMap<String, BasicTask>(10);
	}

	/** A cancel is handled at once; queued behind the running task it would come too late. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "cancel_current_task_action".equals(intent.getAction())) {
			onHandleIntent(intent);
		}
		// Still queued (then finding nothing), so the service stops when its queue is done.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		BasicTask task = null;
		String guid = intent.getStringExtra("guid");
		ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
		if (action.equals("cancel_current_task_action")) {
			// 取消当前任务
			if (guid != null) {
				BasicTask cancelTask = runningTasks.get(guid);
				if (cancelTask != null) {
					cancelTask.requestCancel();
				}
				runningTasks.remove(guid);
			}
		} else {
			if (action.equals("request_server_data_action")) {
				// 请求服务器
				task = new RequestServerTask();
			} else if (action.equals(ParseServerDataTask.TASK_ACTION)) {
				// 解析服务器返回数据
				task = new ParseServerDataTask();
			} else if (action.equals("download_data_action")) {
				// 下载params文件
				task = new DownloadParamsTask();
			} else if (action.equals("download_file_action")) {
				// 下载file文件
				task = new DownloadFileTask();
			} else if (action.equals("from_notification_action")) {
				// 来自状态栏文件
				task = new FromNotifTask();
			} else if (action.equals("check_killed_downloads_task")) {
				// 检测杀进程下载文件
				task = new CheckKilledDownloads();
			}
			// Intents without a guid or with an unknown action are dropped silently.
			if (task != null && guid != null) {
				runningTasks.put(guid, task);
				task.execute(intent, getApplicationContext(), receiver);
				// Removed right after execute returns, so the map never keeps finished tasks.
				runningTasks.remove(guid);
			}
		}
	}

}
