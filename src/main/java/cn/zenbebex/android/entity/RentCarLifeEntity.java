/*
 * Holds one rent-car life article with its content URL, creation time, image URL and title as
 * Strings. It can be built with all four values or empty and filled by setters, and toString
 * prints all four fields for logging.
 */
package cn.zenbebex.android.entity;

public class RentCarLifeEntity {
	private String ContentUrl;
	private String CreateTime;
	private String ImgUrl;
	private String Title;
	/**
	 * All four parameters are Strings, so passing them in the wrong order compiles and silently
	 * puts values into the wrong fields.
	 */
	public RentCarLifeEntity(String contentUrl, String createTime, String imgUrl,
			String title) {
		super();
		ContentUrl = contentUrl;
		CreateTime = createTime;
		ImgUrl = imgUrl;
		Title = title;
	}
	/**
	 * Leaves all four fields null until the setters fill them.
	 */
	public RentCarLifeEntity() {
		super();
	}
	public String toString() {
		return "RentCarLifeEntity [ContentUrl=" + ContentUrl + ", CreateTime="
				+ CreateTime + ", ImgUrl=" + ImgUrl + ", Title=" + Title + "]";
	}
	public String getContentUrl() {
		return ContentUrl;
	}
	public void setContentUrl(String contentUrl) {
		ContentUrl = contentUrl;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getImgUrl() {
		return ImgUrl;
	}
	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}

	
}
