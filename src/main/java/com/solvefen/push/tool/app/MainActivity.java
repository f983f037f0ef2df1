package com.solvefen.push.tool.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.solvefen.push.tool.R;
import com.solvefen.push.tool.core.Updater;

import java.io.File;

public class MainActivity extends Activity {
	public static String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public static String UpdaterDirName = "UpdateDownloader";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
	
	public void click(View view){
		Updater.init(this,"1004","5555","123456");
	}
	
	/**
	 * Builds a path under the downloader directory from the last URL segment, dropping its
	 * extension and appending end. Returns null for a null or empty url. Creates the directory as
	 * a side effect.
	 */
	public static String getNameFromUrl(String url, String end) {
		String realName = null;
		if (url != null && !url.equals("")) {
			int lastSlash = url.lastIndexOf("/");
			int lastDot = url.lastIndexOf(".");
			// For ".../app.apk" and ".tmp" the name is "app.tmp"; a last segment without a "." is
			// kept whole.
			String name = url.substring(lastSlash + 1, lastDot > lastSlash ? lastDot : url.length());
			File f = new File(ROOT + UpdaterDirName);
			f.mkdirs();
			f = new File(f + "/"  + name + end);
			realName = f.getAbsolutePath();
		}
		return realName;
	}

}
