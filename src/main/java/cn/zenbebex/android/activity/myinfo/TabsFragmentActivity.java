package cn.zenbebex.android.activity.myinfo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.view.TitleView;

/**
 * A titled screen of tab buttons (tv_tab_0, tv_tab_1, ...) over one container (fl_tab_content),
 * shared by MyOrderActivity, MyFriendsFragmentActivity and EvaluateServiceFragmentActivity. A tab's
 * fragment is made by newTabFragment on its first selection, kept under the tag prefix + index,
 * and then hidden and shown.
 */
public abstract class TabsFragmentActivity extends FragmentActivity implements View.OnClickListener {
    private static final int[] TAB_IDS = { R.id.tv_tab_0, R.id.tv_tab_1, R.id.tv_tab_2, R.id.tv_tab_3 };
    private String tagPrefix;
    private TextView[] tabs;
    private Fragment[] fragments;

    /**
     * Called from the subclass's onCreate: sets the layout and title, wires the first tabCount tab
     * buttons and shows the first tab.
     */
    protected void setUpTabs(int layoutId, String title, String tagPrefix, int tabCount) {
        setContentView(layoutId);
        TitleView mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle(title);
        mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        this.tagPrefix = tagPrefix;
        tabs = new TextView[tabCount];
        fragments = new Fragment[tabCount];
        for (int i = 0; i < tabCount; i++) {
            tabs[i] = (TextView) findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(this);
        }
        showTab(0);
    }

    /** The fragment of tab index, made on the tab's first selection. */
    protected abstract Fragment newTabFragment(int index);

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
                fragments[i] = fm.findFragmentByTag(tagPrefix + i);
            }
            if (i == index) {
                if (fragments[i] == null) {
                    fragments[i] = newTabFragment(i);
                    ft.add(R.id.fl_tab_content, fragments[i], tagPrefix + i);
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
