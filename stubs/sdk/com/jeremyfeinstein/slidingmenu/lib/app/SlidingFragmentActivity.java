// Stand-in for the SlidingMenu library's SlidingFragmentActivity: a FragmentActivity whose content sits in a SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Unlike the library's activity, which throws unless setBehindContentView is also called in
 * onCreate, this stub runs with no menu layout.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;
    private boolean attached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    private void attach() {
        if (!attached) {
            attached = true;
            super.setContentView(slidingMenu);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu.getContent(), false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        attach();
        slidingMenu.getContent().removeAllViews();
        slidingMenu.getContent().addView(view, params);
    }

    public void setBehindContentView(int layoutResID) {
        attach();
        ViewGroup menu = slidingMenu.getMenu();
        menu.removeAllViews();
        menu.addView(getLayoutInflater().inflate(layoutResID, menu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void showMenu() {
        if (!slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }
}
