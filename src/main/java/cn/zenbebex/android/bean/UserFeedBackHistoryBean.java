/*
 * Holds one feedback history record as eight String fields, each with a plain getter and setter
 * that store and return the value unchanged, with no checks, so any field may be null or empty.
 * toString joins every field into one bracketed line for logging.
 */
package cn.zenbebex.android.bean;

public class UserFeedBackHistoryBean {
    /**
     * The fields start with a capital letter, so the setters can assign without "this.": the
     * lower-case parameter is a different identifier. Only username follows the lower-case style
     * and needs "this." in its setter.
     */
    private String FeedbackID;

	private String FeedbackContent;

	private String FeedbackImgPath;

	private String FeedbackUserID;

	private String FeedbackDate;

	/**
	 * Held as a String, not a boolean, so callers compare text values rather than test a flag.
	 */
	private String IsDelete;

	private String FeedbackState;
	
	private String username;
	
	
	public String getFeedbackID() {
		return FeedbackID;
	}

	public void setFeedbackID(String feedbackID) {
		FeedbackID = feedbackID;
	}

	public String getFeedbackContent() {
		return FeedbackContent;
	}

	public void setFeedbackContent(String feedbackContent) {
		FeedbackContent = feedbackContent;
	}

	public String getFeedbackImgPath() {
		return FeedbackImgPath;
	}

	public void setFeedbackImgPath(String feedbackImgPath) {
		FeedbackImgPath = feedbackImgPath;
	}

	public String getFeedbackUserID() {
		return FeedbackUserID;
	}

	public void setFeedbackUserID(String feedbackUserID) {
		FeedbackUserID = feedbackUserID;
	}

	public String getFeedbackDate() {
		return FeedbackDate;
	}

	public void setFeedbackDate(String feedbackDate) {
		FeedbackDate = feedbackDate;
	}

	public String getIsDelete() {
		return IsDelete;
	}

	public void setIsDelete(String isDelete) {
		IsDelete = isDelete;
	}

	public String getFeedbackState() {
		return FeedbackState;
	}

	public void setFeedbackState(String feedbackState) {
		FeedbackState = feedbackState;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String toString() {
		// Lists all eight fields in declaration order; a null field prints as "null".
		return "UserFeedBackHistoryBean [FeedbackID=" + FeedbackID + ", FeedbackContent=" + FeedbackContent + ", FeedbackImgPath=" + FeedbackImgPath + ", FeedbackUserID=" + FeedbackUserID + ", FeedbackDate=" + FeedbackDate + ", IsDelete=" + IsDelete + ", FeedbackState=" + FeedbackState + ", username=" + username + "]";
	}

}
