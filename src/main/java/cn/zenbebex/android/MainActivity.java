/*
 * Hosts the four main tabs in one container and keeps a static array of them, indexed like TAGS
 * and the indicator's positions, so other code can reach a tab by index. onCreate fills that
 * array, either with the fragments the manager restored or with a newly added set, and then wires
 * FragmentIndicator to showFragment. The activity also registers itself on the application so that
 * other screens can call login, exit and toOrderFragment. Only a fresh start forwards the "msg"
 * extra and binds LocationService. That service stays bound until the first successful fix or
 * onDestroy.
 */
package cn.zenbebex.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.zenbebex.android.activity.order.ChattingRecordsActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.fragment.FragmentIndicator;
import cn.zenbebex.android.fragment.HomeFragment;
import cn.zenbebex.android.fragment.LoginFragment;
import cn.zenbebex.android.fragment.MoreFragment;
import cn.zenbebex.android.fragment.MyInfoFragment;
import cn.zenbebex.android.fragment.OrderFragment;
import cn.zenbebex.android.service.LocationService;

/**
 * The tab host opened by LogoActivity. All four tab fragments are added at once and switched by
 * hide/show: [0] home, [1] current orders, [2] my info (LoginFragment while logged out), [3] more.
 * A "msg" extra (a notice handed on from the launch) opens ChattingRecordsActivity with it.
 * On start it locates once and offers the home tab's switch to the located city.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Public and static so other classes can reach a tab by index; locateCity, for example, casts
     * slot 0 to HomeFragment. It is rebuilt on every onCreate.
     */
    public static Fragment[] mFragments;

    /**
     * The tags let the fragment manager return the same fragments after recreation, so their order
     * must match the mFragments indices.
     */
    private static final String[] TAGS = { "tab_home", "tab_order", "tab_my", "tab_more" };

    private MApplication app;

    /** Bound while the start's one location runs. */
    private ServiceConnection locating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = MApplication.getInstance();
        // onDestroy clears this only if it still points at this instance.
        app.mainActivity = this;

        // This must run before the indicator is wired and before shownIndex, because both read
        // mFragments.
        initFragments(savedInstanceState);

        FragmentIndicator indicator = (FragmentIndicator) findViewById(R.id.main_indicator);
        indicator.setOnIndicateListener(new FragmentIndicator.OnIndicateListener() {
            @Override
            public void onIndicate(View v, int which) {
                showFragment(which);
            }
        });
        // After a restore, the visible tab is the first one that is not hidden, and the indicator
        // is set to match it.
        FragmentIndicator.setIndicator(shownIndex());

        // This is limited to a fresh creation, so a recreated activity does not open the chat
        // screen a second time.
        if (savedInstanceState == null && getIntent().hasExtra("msg")) {
            Intent intent = new Intent(this, ChattingRecordsActivity.class);
            intent.putExtra("msg", getIntent().getStringExtra("msg"));
            startActivity(intent);
        }
        if (savedInstanceState == null) {
            locateCity();
        }
    }

    /**
     * Locates through LocationService and asks the home tab to switch to the located city, unless
     * the saved service city (city and town, e.g. 石家庄市区) lies in it already.
     */
    private void locateCity() {
        locating = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                final LocationService service = ((LocationService.LocalBinder) binder).getService();
                service.setLocationListener(new LocationService.OnLocatedListener() {
                    @Override
                    public void locationSuccess() {
                        // Strips one trailing 市, so "北京市" becomes "北京". A null city becomes "" and
                        // skips the prompt.
                        String city = service.getCity() == null ? "" : service.getCity().replaceAll("市$", "");
                        // The saved city is matched by prefix. With the located "北京" and a saved
                        // "石家庄市区", the prefix does not match, so the home tab is asked to switch
                        // to "北京".
                        if (city.length() > 0 && !app.getmSpUtil().getCity().startsWith(city)) {
                            ((HomeFragment) mFragments[0]).switchingCity(city);
                        }
                        // Unbinds after this first success, which ends the one-time locate.
                        stopLocating();
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not already running; the listener is
        // attached only once the connection arrives.
        bindService(new Intent(this, LocationService.class), locating, Context.BIND_AUTO_CREATE);
    }

    /**
     * The null check lets both the success callback and onDestroy call this without unbinding
     * twice. Unbinding a connection that is not bound throws IllegalArgumentException.
     */
    private void stopLocating() {
        if (locating != null) {
            unbindService(locating);
            locating = null;
        }
    }

    private void initFragments(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        mFragments = new Fragment[4];
        if (savedInstanceState != null) {
            // The fragment manager has restored the tabs already.
            for (int i = 0; i < TAGS.length; i++) {
                mFragments[i] = fm.findFragmentByTag(TAGS[i]);
            }
            // If any of the four tags was not found, control falls through and a whole new set is
            // built and added.
            if (mFragments[0] != null && mFragments[1] != null && mFragments[2] != null
                    && mFragments[3] != null) {
                return;
            }
        }
        mFragments[0] = HomeFragment.newInstance(0);
        mFragments[1] = OrderFragment.newInstance(1);
        // The "my" slot follows the saved login flag at creation; any later change goes through
        // login and exit.
        mFragments[2] = app.getmSpUtil().getLogin() ? MyInfoFragment.newInstance(2)
                : LoginFragment.newInstance(2);
        mFragments[3] = MoreFragment.newInstance(3);
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            ft.add(R.id.main_fragment_container, mFragments[i], TAGS[i]);
            // Only tab 0 starts out visible.
            if (i != 0) {
                ft.hide(mFragments[i]);
            }
        }
        ft.commit();
    }

    private int shownIndex() {
        for (int i = 0; i < mFragments.length; i++) {
            // The null check covers slots left empty by a restore; if no tab is visible, the
            // method falls back to 0.
            if (mFragments[i] != null && !mFragments[i].isHidden()) {
                return i;
            }
        }
        return 0;
    }

    /** Shows tab which and hides the others. */
    private void showFragment(int which) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == which) {
                ft.show(mFragments[i]);
            } else {
                ft.hide(mFragments[i]);
            }
        }
        // Allowing state loss lets callers such as toOrderFragment switch tabs even after the
        // state has been saved, at the cost of losing that switch on a restore.
        ft.commitAllowingStateLoss();
    }

    /** Puts f in the "my" slot in place of the fragment there, keeping it shown or hidden. */
    private void replaceMyFragment(Fragment f) {
        Fragment old = mFragments[2];
        // Visibility is read before the removal, so a user who is looking at the "my" tab sees the
        // replacement immediately.
        boolean shown = old != null && !old.isHidden();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (old != null) {
            ft.remove(old);
        }
        ft.add(R.id.main_fragment_container, f, TAGS[2]);
        if (!shown) {
            ft.hide(f);
        }
        ft.commitAllowingStateLoss();
        // Updating the array is what lets later showFragment calls hide and show the new fragment
        // instead of the removed one.
        mFragments[2] = f;
    }

    /**
     * 登录成功后调用：我的 tab 换成用户中心，当前订单重新加载。
     */
    public void login() {
        // An existing MyInfoFragment is only refreshed, not rebuilt.
        if (mFragments[2] instanceof MyInfoFragment) {
            ((MyInfoFragment) mFragments[2]).refresh();
        } else {
            replaceMyFragment(MyInfoFragment.newInstance(2));
        }
        if (app.orderFragment != null) {
            app.orderFragment.RefreshData();
        }
    }

    /**
     * 退出登录或登录失效后调用：我的 tab 换回登录页，当前订单清空（如登出后回到它时）。
     */
    public void exit() {
        if (!(mFragments[2] instanceof LoginFragment)) {
            replaceMyFragment(LoginFragment.newInstance(2));
        }
        // onResume is re-run only on an order fragment that is currently resumed; one that is not
        // resumed runs it by itself when it comes back.
        if (app.orderFragment != null && app.orderFragment.isResumed()) {
            app.orderFragment.onResume();
        }
    }

    /** 切换到当前订单 tab */
    public void toOrderFragment() {
        showFragment(1);
        // showFragment does not move the indicator, so the indicator is updated separately here.
        FragmentIndicator.setIndicator(1);
    }

    @Override
    protected void onDestroy() {
        stopLocating();
        // This guard keeps a newer MainActivity, already registered on the application, from being
        // cleared when an older one is destroyed.
        if (app.mainActivity == this) {
            app.mainActivity = null;
        }
        super.onDestroy();
    }
}
