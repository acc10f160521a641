/*
 * Holds app-wide constants: keys for social sharing services and an external API, plus the
 * location update interval.
 */
package cn.zenbebex.android.util;

/**
 * Describe：公共的配置文件
 * 
 */
public class Conf {
	public static final String WEIXIN_APP_KEY = "YOUR_WEIXIN_APP_ID";// 微信appkey
	public static final String RENREN_APP_KEY = "YOUR_RENREN_APP_KEY";	// 人人网appkey
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";	// 新浪微博appkey
	public static final String APIKEY = "YOUR_API_KEY";
	/**
	 * 5 × 60 × 1000 = 300000 milliseconds, which is five minutes.
	 */
	public static final int LOCATIONTIMEINTERVAL = 5*60*1000;// 定位时间间隔
}
