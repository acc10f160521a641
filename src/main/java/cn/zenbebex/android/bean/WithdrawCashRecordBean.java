/*
 * Carries a result code and a list of withdrawal records, with every record field, including money
 * and time, kept as a String.
 */
package cn.zenbebex.android.bean;

import java.util.List;

/**
 * 提现记录Bean
 *
 */
public class WithdrawCashRecordBean {
    public int resultcode;
    public List<Data> data;
    /**
     * A non-static inner class, so each instance belongs to an enclosing WithdrawCashRecordBean.
     */
    public class Data {
        public String userId;
        public String realName;
        public String cardType;
        public String card;
        public String remark;
        public String state;
        public String money;
        public String applyTime;
    }

}
