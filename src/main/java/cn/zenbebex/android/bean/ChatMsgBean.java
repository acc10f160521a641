/*
 * Plain holder for one chat record line, filled through its setters. name and username have
 * setters only, so the getters expose contenttype, imgurl, msg, starttype, userimg and datetime.
 * Every field is a String, so codes such as contenttype and starttype must be compared as text,
 * for example "0", never as numbers.
 */
package cn.zenbebex.android.bean;

/**
 * One line of an order's chat record.
 */
public class ChatMsgBean {

    private String contenttype; // 0 text, 1 voice URL, 2 image URL, 3 service text
    private String imgurl;
    private String msg;
    private String name;
    private String starttype; // 0 own message
    private String userimg;
    private String username;
    private String datetime; // yyyy-MM-dd HH:mm:ss

    public String getContenttype() {
        return contenttype;
    }

    public void setContenttype(String contenttype) {
        this.contenttype = contenttype;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStarttype() {
        return starttype;
    }

    public void setStarttype(String starttype) {
        this.starttype = starttype;
    }

    public String getUserimg() {
        return userimg;
    }

    public void setUserimg(String userimg) {
        this.userimg = userimg;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
