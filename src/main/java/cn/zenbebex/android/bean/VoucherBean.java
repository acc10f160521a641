/*
 * Carries a result code plus a list of voucher entries, each with an id, number and cost.
 */
package cn.zenbebex.android.bean;

import java.util.List;

/**
 * 我的优惠券Bean
 *
 */
public class VoucherBean {
    public int resultcode;
    public List<Data> data;
    public class Data {
        public int Id;
        public String Num;
        public String Cost;
    }

}
