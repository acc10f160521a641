/*
 * Maps integer rental-mode codes to their Chinese display labels.
 */
package cn.zenbebex.android.util;

/**
 * Describe：出租方式提示
 * 
 */
public class CarUseWay {
	public final static int JIEJI = 1;// 接机
	public final static int SONGJI = 2;// 送机
	public final static int SHIZU = 3;// 时租
	public final static int RIZU = 4;// 日租
	public final static int BANRIZU = 5;// 半日租
	public final static int REMENXIANLU = 6;// 热门线路
	/**
	 * Shares the value 6 with REMENXIANLU, so either constant selects the same switch case and
	 * label.
	 */
	public final static int AILVYOU = 6;
	public final static int SUIJIAOSUIDAO = 7;// 随叫随到

	public static String code2Str(int code) {
		String ret = "";
		switch (code) {
		case JIEJI:
			ret = "接机";
			break;
		case SONGJI:
			ret = "送机";
			break;
		case SHIZU:
			ret = "时租";
			break;
		case RIZU:
			ret = "日租";
			break;
		case BANRIZU:
			ret = "半日租";
			break;
		case AILVYOU:
			ret = "热门线路";
			break;
		case SUIJIAOSUIDAO:
			ret = "随叫随到";
			break;
		// Any code outside 1 to 7 falls through here and yields an empty string.
		default:
			break;
		}
		return ret;
	}
}
