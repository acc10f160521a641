package cn.zenbebex.android.activity.myinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.zenbebex.android.R;
import cn.zenbebex.android.fragment.MyAllFriendsFragment;
import cn.zenbebex.android.fragment.MyFriendsFragment;

/**
 * 我的好友: two tabs, the invited friends (MyFriendsFragment) and the friends by invite level with
 * their cash-back (MyAllFriendsFragment).
 */
public class MyFriendsFragmentActivity extends TabsFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpTabs(R.layout.activity_my_friends_tabs, "我的好友", "my_friends_", 2);
    }

    @Override
    protected Fragment newTabFragment(int index) {
        return index == 0 ? MyFriendsFragment.newInstance(index) : MyAllFriendsFragment.newInstance(index);
    }
}
