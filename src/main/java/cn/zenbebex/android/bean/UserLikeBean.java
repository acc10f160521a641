/*
 * Plain data holder for one selectable preference tag: an id, a display name, an image string and
 * an integer sort key, each filled through its setter.
 */
package cn.zenbebex.android.bean;

/**
 * A preference tag the user can choose (我的喜好).
 */
public class UserLikeBean {

    private String id;
    private String name;
    private String image;
    private int sort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
