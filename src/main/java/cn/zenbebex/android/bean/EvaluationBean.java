/*
 * Holds one evaluation: date, reviewer name, head image, content and an int score, each with a
 * getter. userId and type have setters only.
 */
package cn.zenbebex.android.bean;

/**
 * A passenger's evaluation of a driver.
 */
public class EvaluationBean {

    private String date;
    private String name;
    /**
     * Defaults to 0 when never set, so an unset evaluation reads as score 0 rather than as
     * missing.
     */
    private int score;
    private String headImage;
    private String content;
    private String userId;
    /**
     * Only written. No member of this class reads it back.
     */
    private int type;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
