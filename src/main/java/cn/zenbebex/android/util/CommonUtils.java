/*
 * Checks external storage state and returns true only when it is mounted, so read-only or removed
 * media count as absent.
 */
package cn.zenbebex.android.util;

import android.os.Environment;

/**
 * Describe：公共的工具方法
 * 
 */
public class CommonUtils {

	/**
	 * 检测Sdcard是否存在
	 */
	public static boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
