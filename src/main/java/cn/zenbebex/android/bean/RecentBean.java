/*
 * Holds no state; getPhoto always returns the same fixed string.
 */
package cn.zenbebex.android.bean;

public class RecentBean {

	/** 头像:url */
	public String getPhoto() {
		return "photo url";
	}
}
