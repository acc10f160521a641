package cn.zenbebex.android.activity.myinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.zenbebex.android.R;
import cn.zenbebex.android.fragment.MyOrderFragment;

/**
 * 我的订单: four MyOrderFragment tabs (全部, 等待确认, 已完成, 二次付款); the fragment maps its index
 * to the status filter.
 */
public class MyOrderActivity extends TabsFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpTabs(R.layout.activity_my_order_tabs, "我的订单", "my_order_", 4);
    }

    @Override
    protected Fragment newTabFragment(int index) {
        return MyOrderFragment.newInstance(index);
    }
}
