package cn.zenbebex.android.bean;

/**
 * One article, read with Gson: the field names are the JSON keys. data is an object here.
 */
public class ArticleBean {

    public static class Data {
        //文章内容(HTML)
        public String contents;
    }

    //返回码
    public int resultcode;

    public Data data;
}
