package cn.zenbebex.android.bean;

/**
 * A row of the DataCacheDB cache: the JSON last received for a url and its params.
 */
public class DataCacheBean {

    private int id;
    private String url;
    private String params;
    private String datastr; // cached JSON

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getDatastr() {
        return datastr;
    }

    public void setDatastr(String datastr) {
        this.datastr = datastr;
    }
}
