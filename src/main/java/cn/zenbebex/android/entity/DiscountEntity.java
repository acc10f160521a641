/*
 * Holds one discount activity or article entry, using the same field names as the keys in
 * ConstentEntity. It can be built with all twenty values at once or empty and filled through
 * setters. Flags such as IsArticle, IsFocus, IsHide and IsTop are ints whose values are not
 * defined here, while location ids are Strings and RentCarId and carusewayId are ints. Price is
 * stored as an int but read back as a float. toString prints every field for logging.
 */
package cn.zenbebex.android.entity;

//(优惠活动)
public class DiscountEntity {
	private String CityName; // 城市名
	private String Content; // 内容
	private String ContentUrl; //新闻网址
	private String Imgfocus; //图片
	private int IsArticle; //是否为文章
	private int IsFocus;  //是否显示图片
	private int IsHide;   //是否显示
	private int IsTop;   //是否在顶部
	private int RentCarId;   //使用范围
	private int carusewayId;   //车辆用型
	private String cityId;   //城市
	private String countyId;  //区域
	private String description;  //描述
	private String endtime;    //结束时间
	private int id;   //id
	private String imgurl;  //图片地址
	private int ordernum;   //排序号
	private int price;   //价格
	private String provinceId;   //省
	private String starttime;    //开始时间
	/**
	 * Prints all twenty fields in declaration order, with ints as numbers and missing Strings as
	 * "null".
	 */
	public String toString() {
		return "DiscountEntity [CityName=" + CityName + ", Content=" + Content + ", ContentUrl=" + ContentUrl
				+ ", Imgfocus=" + Imgfocus + ", IsArticle=" + IsArticle + ", IsFocus=" + IsFocus + ", IsHide=" + IsHide
				+ ", IsTop=" + IsTop + ", RentCarId=" + RentCarId + ", carusewayId=" + carusewayId + ", cityId="
				+ cityId + ", countyId=" + countyId + ", description=" + description + ", endtime=" + endtime + ", id="
				+ id + ", imgurl=" + imgurl + ", ordernum=" + ordernum + ", price=" + price + ", provinceId="
				+ provinceId + ", starttime=" + starttime + "]";
	}
	/**
	 * Takes every field in declaration order. Many neighbouring parameters share a type, such as
	 * the four int flags or cityId and countyId, so swapping two of them still compiles and
	 * silently puts values into the wrong fields. Check the order against this signature when
	 * calling it.
	 */
	public DiscountEntity(String cityName, String content, String contentUrl, String imgfocus, int isArticle,
			int isFocus, int isHide, int isTop, int rentCarId, int carusewayId, String cityId, String countyId,
			String description, String endtime, int id, String imgurl, int ordernum, int price, String provinceId,
			String starttime) {
		// The capitalised fields are assigned without "this." because their lower-case parameters
		// have different names, while fields such as carusewayId share the parameter's name and
		// need "this.".
		super();
		CityName = cityName;
		Content = content;
		ContentUrl = contentUrl;
		Imgfocus = imgfocus;
		IsArticle = isArticle;
		IsFocus = isFocus;
		IsHide = isHide;
		IsTop = isTop;
		RentCarId = rentCarId;
		this.carusewayId = carusewayId;
		this.cityId = cityId;
		this.countyId = countyId;
		this.description = description;
		this.endtime = endtime;
		this.id = id;
		this.imgurl = imgurl;
		this.ordernum = ordernum;
		this.price = price;
		this.provinceId = provinceId;
		this.starttime = starttime;
	}
	/**
	 * Leaves every int field at 0 and every String at null until setters fill them.
	 */
	public DiscountEntity() {
		super();
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getContentUrl() {
		return ContentUrl;
	}
	public void setContentUrl(String contentUrl) {
		ContentUrl = contentUrl;
	}
	public String getImgfocus() {
		return Imgfocus;
	}
	public void setImgfocus(String imgfocus) {
		Imgfocus = imgfocus;
	}
	public int getIsArticle() {
		return IsArticle;
	}
	public void setIsArticle(int isArticle) {
		IsArticle = isArticle;
	}
	public int getIsFocus() {
		return IsFocus;
	}
	public void setIsFocus(int isFocus) {
		IsFocus = isFocus;
	}
	public int getIsHide() {
		return IsHide;
	}
	public void setIsHide(int isHide) {
		IsHide = isHide;
	}
	public int getIsTop() {
		return IsTop;
	}
	public void setIsTop(int isTop) {
		IsTop = isTop;
	}
	public int getRentCarId() {
		return RentCarId;
	}
	public void setRentCarId(int rentCarId) {
		RentCarId = rentCarId;
	}
	public int getCarusewayId() {
		return carusewayId;
	}
	public void setCarusewayId(int carusewayId) {
		this.carusewayId = carusewayId;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getCountyId() {
		return countyId;
	}
	public void setCountyId(String countyId) {
		this.countyId = countyId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public int getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(int ordernum) {
		this.ordernum = ordernum;
	}
	/**
	 * Returns the int price widened to float, so a stored 150 comes back as 150.0; no fraction can
	 * appear because setPrice accepts only ints.
	 */
	public float getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}



	
}
