package cn.zenbebex.android.bean;

import java.util.List;

/**
 * The article menu, read with Gson: the field names are the JSON keys.
 */
public class ArticleListBean {

    public static class Data {
        //文章标题
        public String title;
        //文章ID
        public int ID;
    }

    //返回码
    public int resultcode;

    public List<Data> data;
}
