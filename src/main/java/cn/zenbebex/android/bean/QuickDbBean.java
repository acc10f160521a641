/*
 * A quick order row saved on the device: id, name, data text and user id. All four are set-only,
 * so nothing in this class reads them back.
 */
package cn.zenbebex.android.bean;

/**
 * A quick order saved locally in QuickDB.
 */
public class QuickDbBean {

    private int id;
    private String name;
    private String data;
    private String userid;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
