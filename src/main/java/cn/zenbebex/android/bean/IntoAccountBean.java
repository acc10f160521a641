package cn.zenbebex.android.bean;

import java.util.List;

/**
 * Balance, transfer-in rules and terms for the transfer into the stored-value account, read with
 * Gson: the field names are the JSON keys.
 */
public class IntoAccountBean {

    public static class Data {
        //账户余额
        public String userBalance;
        //转入金额规则
        public List<Rule> listrules;
        //转入期限
        public List<Month> listtimes;
    }

    public static class Rule {
        public int Id;
        //转入金额
        public String ReferencePrice;
        //每月返券面值
        public String Cost;
        //每月返券张数
        public String Num;
    }

    public static class Month {
        //显示的期限
        public String key;
        //提交的期限(times)
        public String value;
    }

    //返回码
    public int resultcode;

    public Data data;
}
