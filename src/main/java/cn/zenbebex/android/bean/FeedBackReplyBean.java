/*
 * One entry of a feedback thread. The feedback ids, reply id, reply name and image path are
 * set-only. The getters expose the reply user id, username, content and date. Every field is a
 * String, so id checks compare text.
 */
package cn.zenbebex.android.bean;

/**
 * An entry of a feedback thread: the feedback itself or a reply to it.
 */
public class FeedBackReplyBean {

    private String feedbackID;
    private String feedbackUserID;
    private String replyID;
    /**
     * Two different markers mean the same thing, so a check for the user's own entry has to accept
     * either one. A null value matches neither.
     */
    private String replyUserID; // "0" or empty for the user's own entry
    private String replyName;
    private String username;
    private String replyContent;
    private String replyDate;
    private String replyImgPath;

    public void setFeedbackID(String feedbackID) {
        this.feedbackID = feedbackID;
    }

    public void setFeedbackUserID(String feedbackUserID) {
        this.feedbackUserID = feedbackUserID;
    }

    public void setReplyID(String replyID) {
        this.replyID = replyID;
    }

    public String getReplyUserID() {
        return replyUserID;
    }

    public void setReplyUserID(String replyUserID) {
        this.replyUserID = replyUserID;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyDate() {
        return replyDate;
    }

    public void setReplyDate(String replyDate) {
        this.replyDate = replyDate;
    }

    public void setReplyImgPath(String replyImgPath) {
        this.replyImgPath = replyImgPath;
    }
}
