package cn.zenbebex.android.bean;

import java.util.List;

/**
 * Stored-value entries (储值记录), read with Gson: the field names are the JSON keys.
 */
public class AccountBean {

    public static class Data {
        //活动金额
        public String Amount;
        //存入日期
        public String InDate;
        //生效日期
        public String CreateTime;
        //到期日期
        public String ExpirationDate;
        //状态
        public String Status;
        //每月返券数
        public String Num;
        //单券面值
        public String Cost;
        //返还日期
        public String OutDate;
    }

    //返回码
    public int resultcode;

    public List<Data> data;
}
