/*
 * Static helper that reports whether a given package owns the top activity of any running task,
 * read from the ActivityManager task list; the private constructor keeps it static-only.
 */
package cn.zenbebex.android.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Describe：App工具类
 * 
 */
public class AppUtil {
	
	
	private AppUtil(){
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	
	/**
	 * 判断应用程序是否正在执行
	 */
	public static boolean isRunning(Context context, String packName){
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running tasks are checked.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(packName)) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}

}
