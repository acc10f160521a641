/*
 * Binds LocationService for an activity and, once a fix succeeds, fills a TextView and a
 * PickUpBean with the stored address and coordinates. The returned ServiceConnection belongs to
 * the caller, who unbinds it.
 */
package cn.zenbebex.android.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.TextView;

import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.PickUpBean;
import cn.zenbebex.android.service.LocationService;

public class LocationUtil {

	/**
	 * Private constructor; the class is used only through its static method.
	 */
	private LocationUtil() {
		
	}

	public static ServiceConnection getLoction(final Activity activity,
			final TextView tv_addr, final PickUpBean pickUp) {
		// Placeholder text stays until the service reports success; nothing changes it if no fix
		// arrives.
		tv_addr.setText("正在定位...");
		Intent bindIntent = new Intent(activity, LocationService.class);
		ServiceConnection conn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				LocationService service = ((LocationService.LocalBinder) binder)
						.getService();
				service.setLocationListener(new LocationService.OnLocatedListener() {
					@Override
					public void locationSuccess() {
						tv_addr.setText(MApplication.getInstance()
								.getmSpUtil().getAddress());

						// Stored as "longitude,latitude", with longitude first.
						pickUp.setMapposition(MApplication.getInstance().getmSpUtil().getLastLongitude() + "," + MApplication.getInstance().getmSpUtil().getLastLatitude());
						pickUp.setStartDetail(MApplication.getInstance().getmSpUtil().getAddress());
					}
				});
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}; 
		// BIND_AUTO_CREATE starts the service if it is not already running; the listener is set up
		// only in onServiceConnected.
		activity.bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
		return conn;
	}

}
