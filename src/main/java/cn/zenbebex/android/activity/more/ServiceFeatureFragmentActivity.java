/*
 * Hosts a content pane with a left sliding menu, placing the menu fragment in the behind layout
 * and a service feature fragment in the content layout. The first content fragment is built from
 * the menu's first id and title. Later screens replace it through switchFragment, which then
 * toggles the menu.
 */
package cn.zenbebex.android.activity.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.zenbebex.android.R;
import cn.zenbebex.android.fragment.MenuFragment;
import cn.zenbebex.android.fragment.ServiceFeatureFragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class ServiceFeatureFragmentActivity extends SlidingFragmentActivity {
	
	private MenuFragment menu;
	private SlidingMenu sm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both the behind layout and the content layout are set before getSlidingMenu is
		// configured.
		setBehindContentView(R.layout.menu_fragme);
		setContentView(R.layout.content_fragme);
		
		sm = getSlidingMenu();
		
		menu = new MenuFragment();
		
		// The menu fragment is queried for its first id and title here, before it is attached by
		// the transaction at the end of onCreate.
		Fragment fragment1 = ServiceFeatureFragment.newInstance(menu.getTheFirstId(), menu.getTheFirstTitle());
		getSupportFragmentManager().beginTransaction().replace( R.id.content_fragme, fragment1).commit();
		// customize the SlidingMenu
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setBehindWidthRes(R.dimen.slidingmenu_offset);
		
		getSupportFragmentManager().beginTransaction().replace( R.id.menu_frame, menu, "Menu").commit();
	}
	
	/**
	 * Replaces whatever is in the content pane with f and then toggles the sliding menu.
	 */
	public void switchFragment(Fragment f){
		getSupportFragmentManager().beginTransaction().replace( R.id.content_fragme, f).commit();
		sm.toggle();
	}
	
	/**
	 * Toggles rather than only opening, so calling it while the menu is open closes it.
	 */
	@Override
	public void showMenu(){
		sm.toggle();
	}

}
