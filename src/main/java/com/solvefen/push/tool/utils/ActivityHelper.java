package com.solvefen.push.tool.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**********************************************************
 * * 类描述：Activity通用Helper类
 * 
 ***********************************************************/
public class ActivityHelper {
	/**
	 * 返回包名指定应用是否在栈顶
	 */
	public static boolean isTopActivity(Context context,String packageName) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the single most recent task; true only when its top activity belongs to
		// packageName.
		List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName()))
                return true;
        }
        return false;
	}

	/**
	 * 返回当前应用包名
	 */
	public static String getCurrPackageName(Context context) {
		return context.getPackageName();
	}
	
	/**
	 * 判断SD卡是否存在
	 */
	public static boolean existSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 返回已安装的非系统应用名称
	 */
	public static ArrayList<String> getPhoneInstalledAPK(Context mContext) {
		ArrayList<String> list = new ArrayList<String>();
		PackageManager pm = mContext.getPackageManager();
		List<PackageInfo> pkg = pm.getInstalledPackages(0);
		for (int i = 0; i < pkg.size(); i++) {
			PackageInfo pi = pkg.get(i);
            // Keeps apps without the system flag; flags is an int, so this is true when the bit is
            // clear or flags is negative.
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                String name = pm.getApplicationLabel(pi.applicationInfo).toString();
                list.add(name);
            }
		}
		return list;		
	}	
	/**
	 * 获得版本号
	 */
	public static String getVersion(Context context){
		String version;
		try { 
			PackageManager packageManager = context.getPackageManager();  
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);  
			version = packInfo.versionName;
		} catch (Exception e) { 
			// Falls back to "0" when package info cannot be read.
			version="0"; 
		   e.printStackTrace();  
		}  
		return version;
	}
	
	/**
	 * 两个值作比较
	 */
	public static int compareLong(long firstValue,long secondValue){
		if(firstValue>secondValue){
			return 1;
		}else if(firstValue<secondValue){
			return -1;
		}else{
			return 0;
		}
	}
}
