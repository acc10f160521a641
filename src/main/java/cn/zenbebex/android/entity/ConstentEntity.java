/*
 * Defines the text keys for article and discount fields as constants. The key strings are
 * case-sensitive and mix styles, such as "Imgfocus" next to "IsFocus" and "imgurl" next to
 * "ContentUrl", so they must be used exactly as written. Each DiscountEntity field has a key with
 * the same spelling, while "Title" and "CreateTime" match fields of RentCarLifeEntity instead.
 */
package cn.zenbebex.android.entity;

//文章
public class ConstentEntity {

	// 名称
	public static final String KEY_TITLE = "Title";
	// 城市名字
	public static final String KEY_CITYNAME = "CityName";
	// 图片URL
	public static final String KEY_IMGURL = "imgurl";
	// 简介
	public static final String KEY_DESCRIPTION = "description";
	// 内容
	public static final String KEY_CONTENT = "Content";
	// 文章内容网络地址
	public static final String KEY_CONTENTURL = "ContentUrl";
	// 文章编号
	public static final String KEY_RENTCARID = "RentCarId";

	/**
	 * Lower-case "id", unlike capitalised keys such as "Title" and "Content".
	 */
	public static final String KEY_ID = "id";

	public static final String KEY_CREATETIME = "CreateTime";

	/**
	 * Spelled "Imgfocus" with a lower-case f, unlike "IsFocus" below, and the two name different
	 * fields.
	 */
	public static final String KEY_IMGFOCUS = "Imgfocus";

	public static final String KEY_ISFOCUS = "IsFocus";

	public static final String KEY_ISARTICLE = "IsArticle";

	public static final String KEY_ISTOP = "IsTop";

	public static final String KEY_ISHIDE = "IsHide";

	public static final String KEY_ORDERNUM = "ordernum";

	public static final String KEY_STARTTIME = "starttime";

	public static final String KEY_ENDTIME = "endtime";

	public static final String KEY_PRICE = "price";

	public static final String KEY_CARUSEWAYID = "carusewayId";

	public static final String KEY_PROVINCEID = "provinceId";

	public static final String KEY_CITYID = "cityId";

	public static final String KEY_COUNTYID = "countyId";
}
