package cn.zenbebex.android.activity.myinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.fragment.MyOrderFragment;
import cn.zenbebex.android.view.TitleView;

/**
 * 我的订单: four MyOrderFragment tabs (全部, 等待确认, 已完成, 二次付款); the fragment maps its index
 * to the status filter. A tab's fragment is added on its first selection and then hidden and shown.
 */
public class MyOrderActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG_PREFIX = "my_order_";
    private TextView[] tabs;
    private Fragment[] fragments = new Fragment[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_tabs);
        TitleView mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle("我的订单");
        mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        tabs = new TextView[] {
                (TextView) findViewById(R.id.tv_tab_0),
                (TextView) findViewById(R.id.tv_tab_1),
                (TextView) findViewById(R.id.tv_tab_2),
                (TextView) findViewById(R.id.tv_tab_3) };
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (fragments[i] == null) {
                fragments[i] = fm.findFragmentByTag(TAG_PREFIX + i);
            }
            if (i == index) {
                if (fragments[i] == null) {
                    fragments[i] = MyOrderFragment.newInstance(i);
                    ft.add(R.id.fl_tab_content, fragments[i], TAG_PREFIX + i);
                } else {
                    ft.show(fragments[i]);
                }
            } else if (fragments[i] != null) {
                ft.hide(fragments[i]);
            }
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(i == index ? 0xffff7e00 : 0xff666666);
        }
        ft.commit();
    }
}
