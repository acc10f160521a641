/*
 * Runs the home screen: an auto-scrolling banner of city promotions, a grid of service tiles, and
 * a title-bar city picker. onActivityCreated starts an update check, registers a connectivity
 * receiver, binds the views, builds the banner pager through initTopView and attaches the tiles to
 * onTouchUp. Most tiles and banner taps are gated by a comma-separated list of enabled service ids
 * kept in preferences; getCarUseWays writes that list and isOpenCarUseWays reads it. viewList and
 * discountList are parallel lists indexed by banner position and refilled by parseJson. Picking a
 * city goes through getCarUseWays, which saves the city only on a successful reply and then
 * reloads the banner.
 */
package cn.zenbebex.android.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.RentCarLifeActivity;
import cn.zenbebex.android.activity.WebViewActivity;
import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.activity.zuche.BanrizuActivity;
import cn.zenbebex.android.activity.zuche.CarShareActivity;
import cn.zenbebex.android.activity.zuche.HotLineActivity;
import cn.zenbebex.android.activity.zuche.JieJiActivity;
import cn.zenbebex.android.activity.zuche.KuaiJieActivity;
import cn.zenbebex.android.activity.zuche.OnCallActivity;
import cn.zenbebex.android.activity.zuche.RizuActivity;
import cn.zenbebex.android.activity.zuche.ShiZuActivity;
import cn.zenbebex.android.activity.zuche.SongjiActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.entity.DiscountEntity;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.CityPick;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.JsonUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.AutoScrollViewPager;
import cn.zenbebex.android.view.HomeLinearlayout;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each tile reports its release through onTouchUp, where the work is chosen by the view id.
 */
public class HomeFragment extends Fragment implements HomeLinearlayout.OnTouchUpListener {
	/**
	 * onActivityResult opens the quick-booking screen only when request 115 comes back with this
	 * result code.
	 */
	public static final int LOGINSUCCESS_CODE = 111;
	private MApplication app;
	/**
	 * Loading dialog shared by getTip and getCarUseWays; each call replaces it, response handlers
	 * dismiss whichever is current, and onDestroyView dismisses and nulls it.
	 */
	private Dialog mDialog;
	// 顶栏布局
	// 标题
	private TitleView mTitle;
	// 焦点图滚动
	private AutoScrollViewPager viewPager;
	private CirclePageIndicator indicator;

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;

	/**
	 * Badge on the a5 tile, made visible only while the preference flag says the tile was never
	 * tapped; onTouchUp hides it and sets the flag.
	 */
	private ImageView iv_new;
	// 智能叫车布局
	private HomeLinearlayout a1Layout;
	private HomeLinearlayout a2Layout;
	private HomeLinearlayout a3Layout;
	private HomeLinearlayout a4Layout;
	private HomeLinearlayout a5Layout;
	// 网上预约布局
	private HomeLinearlayout b2Layout;
	private HomeLinearlayout b3Layout;
	private HomeLinearlayout b4Layout;
	private HomeLinearlayout b5Layout;
	private HomeLinearlayout b6Layout;
	private HomeLinearlayout oncallLayout;

	/**
	 * Page views and discount maps are kept at matching indexes, so position i in the pager maps
	 * to entry i in discountList; both lists are created in initTopView.
	 */
	PagerAdapter pagerAdapter;
	ArrayList<View> viewList;
	ArrayList<HashMap<String, String>> discountList = null;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageoptions;

	private View mParent;// 主布局
	private FragmentActivity mActivity;

	String tel = "031100000000";
	

	/**
	 * Stores the index in the fragment arguments so it survives re-creation; getShownIndex reads
	 * it back, defaulting to 0.
	 */
	public static HomeFragment newInstance(int index) {
		HomeFragment f = new HomeFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	/**
	 * Relies on the fragment having been created with arguments, as newInstance does.
	 */
	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Cached activity used by every later callback, receiver and dialog in this class.
		mActivity = getActivity();

		// 启动版本升级
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// Records in preferences whether an update exists (status 0 sets the flag, status 1 clears
		// it); any other status leaves the stored flag unchanged.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					MApplication.getInstance().getmSpUtil().setUpdate(true);
					break;
				case 1: // has no update
					MApplication.getInstance().getmSpUtil().setUpdate(false);
					break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.update(mActivity);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 网络状态获取
		// Registered on the activity; onDestroy unregisters the same receiver through mActivity.
		mActivity.registerReceiver(mReceiver, mFilter);

		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mParent = getView();
		// 顶栏布局
		// 标题
		mTitle = (TitleView) mParent.findViewById(R.id.title);
		indicator = (CirclePageIndicator) mParent
				.findViewById(R.id.h_indicator);
		viewPager = (AutoScrollViewPager) mParent.findViewById(R.id.pager);

		app = MApplication.getInstance();
		imageLoader = app.getImageLoader();
		// The home_top drawable stands in while an image loads, when its URI is empty and when
		// loading fails; results are cached in memory and on disk.
		displayImageoptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.home_top)
				.showImageForEmptyUri(R.drawable.home_top)
				.showImageOnFail(R.drawable.home_top).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		iv_new = (ImageView) mParent.findViewById(R.id.iv_new);
		if (!MApplication.getInstance().getmSpUtil().getHasClickHomeWind()) {
			iv_new.setVisibility(View.VISIBLE);
		}

		// 智能叫车布局
		a1Layout = (HomeLinearlayout) mParent
				.findViewById(R.id.home_layout_a1);
		a2Layout = (HomeLinearlayout) mParent
				.findViewById(R.id.home_layout_a2);
		a3Layout = (HomeLinearlayout) mParent
				.findViewById(R.id.home_layout_a3);
		a4Layout = (HomeLinearlayout) mParent
				.findViewById(R.id.home_layout_a4);
		a5Layout = (HomeLinearlayout) mParent
				.findViewById(R.id.home_layout_a5);

		// 初始化顶部焦点图
		initTopView(app.getmSpUtil().getCityCode());

		// 网上预约
		b2Layout = (HomeLinearlayout) mParent
				.findViewById(R.id.home_layout_b2_shizu);
		b3Layout = (HomeLinearlayout) mParent
				.findViewById(R.id.home_layout_b3);
		b4Layout = (HomeLinearlayout) mParent
				.findViewById(R.id.home_layout_b4);
		b5Layout = (HomeLinearlayout) mParent
				.findViewById(R.id.home_layout_b5);
		b6Layout = (HomeLinearlayout) mParent
				.findViewById(R.id.home_layout_b6);
		// oncallLayout holds the view with id home_layout_b2, so its taps take the home_layout_b2
		// branch in onTouchUp (service id 3); b2Layout holds home_layout_b2_shizu (service id 5).
		oncallLayout = (HomeLinearlayout) mParent
				.findViewById(R.id.home_layout_b2);

		mTitle.setLeftText("通达出行");

		mTitle.setRightIco(R.drawable.ico_down);
		// The picker's choice is not applied here; it is passed to getCarUseWays, which saves the
		// city and updates this button only when the server answers with resultcode 0.
		mTitle.setRightButton(app.getmSpUtil().getCity(),
				new TitleView.OnRightButtonClickListener() {
					@Override
					public void onClick(View button) {
						CityPick cityPick = new CityPick(app.getmSpUtil()
								.getCityCode());
						cityPick.show(mActivity, new DialogUtil.OnClickButtonListener() {
							@Override
							public void ok(Bundle args) {
								String town = args.getString("town");
								String city = args.getString("city");
								String townCode = args.getString("townCode");
								// citytype falls back to 2 when the picker does not supply one.
								int citytype = args.getInt("citytype", 2);
								getCarUseWays(townCode, city + town, citytype);
							}

							@Override
							public void cancel() {

							}
						});
					}
				});

		// A tile left without this listener would not respond to taps.
		a1Layout.setOnTouchUpListener(this);
		a2Layout.setOnTouchUpListener(this);
		a3Layout.setOnTouchUpListener(this);
		a4Layout.setOnTouchUpListener(this);
		a5Layout.setOnTouchUpListener(this);
		b2Layout.setOnTouchUpListener(this);
		b3Layout.setOnTouchUpListener(this);
		b4Layout.setOnTouchUpListener(this);
		b5Layout.setOnTouchUpListener(this);
		b6Layout.setOnTouchUpListener(this);
		oncallLayout.setOnTouchUpListener(this);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(mReceiver);
	}

	/**
	 * Gated tiles check isOpenCarUseWays with a service id before launching: a1 uses "1", a2 "2",
	 * a3 "7", a4 "4", home_layout_b2 "3", home_layout_b2_shizu "5", b4 "6". For example, with the
	 * saved list "1,4,7", a2 shows the not-available toast and a4 opens the daily rental screen.
	 */
	@Override
	public void onTouchUp(View v) {
		switch (v.getId()) {
		case R.id.home_layout_a1:
			if (isOpenCarUseWays("1")) {
				Intent intent = new Intent(mActivity, JieJiActivity.class);
				startActivity(intent);
			} else {
				T.showShort(mActivity, "所选城市暂未开通此服务！");
			}
			break;
		case R.id.home_layout_a2:
			if (isOpenCarUseWays("2")) {
				Intent intent = new Intent(mActivity, SongjiActivity.class);
				startActivity(intent);
			} else {
				T.showShort(mActivity, "所选城市暂未开通此服务！");
			}
			break;
		case R.id.home_layout_a3:// 随叫随到
			if (isOpenCarUseWays("7")) {
				// The activity is not started yet; getTip fetches a notice and starts it only
				// after the user confirms.
				String urlString = URLManage.GetSuiJiaoTip();
				getTip(urlString, new Intent(mActivity, OnCallActivity.class));
			} else {
				T.showShort(mActivity, "所选城市暂未开通此服务！");
			}
			break;
		case R.id.home_layout_a4:
			if (isOpenCarUseWays("4")) {
				mActivity.startActivity(new Intent(mActivity, RizuActivity.class));
			} else {
				T.showShort(mActivity, "所选城市暂未开通此服务！");
			}
			break;
		case R.id.home_layout_a5:
			// Setting the flag before hiding the badge keeps it hidden on later launches too.
			if (!MApplication.getInstance().getmSpUtil().getHasClickHomeWind()) {
				MApplication.getInstance().getmSpUtil().setHasClickHomeWind(true);
				iv_new.setVisibility(View.GONE);
			}
			String urlString = URLManage.WindCarTip();
			getTip(urlString, new Intent(mActivity, CarShareActivity.class));
			break;
		// Unlike the title-bar picker, this writes the chosen city straight to preferences and the
		// title, without querying service ids or reloading the banner.
		case R.id.home_layout_b1:
			CityPick cityPick = new CityPick(app.getmSpUtil().getCityCode());
			cityPick.show(mActivity, new DialogUtil.OnClickButtonListener() {
				@Override
				public void ok(Bundle args) {
					String town = args.getString("town");
					String city = args.getString("city");
					String townCode = args.getString("townCode");
					int citytype = args.getInt("citytype", 2);
					mTitle.setRightText(city + town);
					app.getmSpUtil().setCity(city + town);
					app.getmSpUtil().setCityCode(townCode);
					app.getmSpUtil().setCityType(citytype);
					L.d(townCode+"");
				}

				@Override
				public void cancel() {

				}
			});
			break;
		case R.id.home_layout_b2:
			if (isOpenCarUseWays("3")) {
				mActivity.startActivity(new Intent(mActivity, ShiZuActivity.class));
			} else {
				T.showShort(mActivity, "所选城市暂未开通此服务！");
			}
			break;
		case R.id.home_layout_b2_shizu:
			if (isOpenCarUseWays("5")) {
				mActivity.startActivity(new Intent(mActivity, BanrizuActivity.class));
			} else {
				T.showShort(mActivity, "所选城市暂未开通此服务！");
			}
			break;
		case R.id.home_layout_b3:
			// Without a login, the login screen is opened with request 115 and onActivityResult
			// continues to the quick-booking screen on success.
			if (app.getmSpUtil().getLogin()) {
				Intent intent = new Intent(mActivity, KuaiJieActivity.class);
				startActivity(intent);
			} else {
				// Called on the fragment rather than the activity, so the result is delivered to
				// this fragment's onActivityResult.
				this.startActivityForResult(
						new Intent(mActivity, LoginAcActivity.class), 115);
			}
			break;
		case R.id.home_layout_b4:
			if (isOpenCarUseWays("6")) {
				mActivity.startActivity(new Intent(mActivity, HotLineActivity.class));
			} else {
				T.showShort(mActivity, "所选城市暂未开通此服务！");
			}
			break;
		case R.id.home_layout_b5:
			Intent intent = new Intent(mActivity, RentCarLifeActivity.class);
			startActivity(intent);
			break;
		case R.id.home_layout_b6:
			try {
				// ACTION_DIAL only opens the dialer with the number filled in; if no app handles
				// it, startActivity throws and the catch shows the no_tel_app message.
				Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + tel));
				startActivity(intent2);
			} catch (Exception e) {
				T.showShort(mActivity, R.string.no_tel_app);
				e.printStackTrace();
			}
			break;

		}
	}

	// 网络恢复时重新获取焦点图
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) mActivity
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					getData(true, app.getmSpUtil().getCityCode());
				}
			}
		}
	};

	// 获取提示信息，确认后打开对应页面
	void getTip(String urlString, final Intent intent) {
		mDialog = DialogUtil.getLoadingDialog(mActivity);
		mDialog.show();
		HttpUtil.get(urlString, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (statusCode == 0) {
					T.showShort(mActivity, R.string.http_failure);
				} else {
					T.showShort(mActivity, R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				L.i("json", json.toString());
				// optInt yields 0 when the key is missing, so a reply without resultcode counts as
				// success.
				int resultcode = json.optInt("resultcode");
				if (resultcode == 0) {
					if (!TextUtils.isEmpty(json.optString("msg"))) {
						DialogUtil
								.getTipsDialog(mActivity, "提示",
										json.optString("msg"),
										new DialogUtil.OnClickButtonListener() {
											
											@Override
											public void ok(Bundle args) {
												startActivity(intent);
											}
											
											@Override
											public void cancel() {
											}
										}).show();
					} else {
						T.showShort(mActivity, R.string.server_failure);
					}
				} else {
					T.showShort(mActivity, json.optString("msg"));
				}
			}
		});
	}

	// 获取焦点图列表
	void getData(boolean byNet, String townId) {
		String urlString = URLManage.GetFocus();
		RequestParams params = new RequestParams();
		params.put("townId", townId);
		getDataByHttp(urlString, params);
	}

	// 焦点图 http获取数据
	void getDataByHttp(String urlString, RequestParams params) {
		// Failures only show a toast, so the banner keeps the pages it already has.
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (statusCode == 0) {
					T.showShort(mActivity, R.string.http_failure);
				} else {
					T.showShort(mActivity, R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				// The reply is serialized and re-parsed by parseJson, which owns all banner
				// updates.
				String jsonStr = json.toString();
				L.i("json", json.toString());
				parseJson(jsonStr);
			}
		});

	}

	// 解析json
	void parseJson(String josnStr) {
		try {
			JSONObject json = new JSONObject(josnStr);
			// getInt throws when resultcode is absent, which the catch below handles, unlike the
			// optInt reads elsewhere in this class.
			int resultcode = json.getInt("resultcode");
			// Both lists are cleared only on resultcode 0, so a failed response leaves the current
			// banner in place. Any exception while parsing is printed, and the pager is still
			// notified of the lists as they stand.
			if (resultcode == 0) {
				if (viewList != null) {
					viewList.clear();
				}
				if (discountList != null) {
					discountList.clear();
				}
				List<DiscountEntity> list = JsonUtil.getDiscounts(json
						.getJSONArray("data"));
				// Each discount adds one map and one view, keeping the two lists the same length
				// and aligned by index for instantiateItem and its click handler.
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					DiscountEntity discount = list.get(i);
					// Numeric fields are turned into strings by appending ""; the click handler
					// compares carusewayId with "1" to "7" and IsArticle with "1".
					map.put("carusewayId", discount.getCarusewayId() + "");
					map.put("cityId", discount.getCityId());
					map.put("CityName", discount.getCityName());
					map.put("Content", discount.getContent());
					map.put("ContentUrl", discount.getContentUrl());
					map.put("countyId", discount.getCountyId());
					map.put("description", discount.getDescription());
					map.put("endtime", discount.getEndtime());
					map.put("id", discount.getId() + "");
					map.put("Imgfocus", discount.getImgfocus() + "");
					map.put("imgurl", discount.getImgurl());
					map.put("IsArticle", discount.getIsArticle() + "");
					map.put("IsFocus", discount.getIsFocus() + "");
					map.put("IsHide", discount.getIsHide() + "");
					map.put("IsTop", discount.getIsTop() + "");
					map.put("ordernum", discount.getOrdernum() + "");
					map.put("price", discount.getPrice() + "");
					map.put("provinceId", discount.getProvinceId() );
					map.put("RentCarId", discount.getRentCarId() + "");
					map.put("starttime", discount.getStarttime());
					
					ImageView imageView = new ImageView(mActivity);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// An empty image path shows the local placeholder; otherwise the path is
					// appended to a fixed host and loaded through the shared image loader.
					if (discount.getImgfocus().equals("")) {
						imageView.setImageResource(R.drawable.home_top);
					} else {
						imageLoader.displayImage("http://admin.carrental.example" + discount.getImgfocus(), imageView, displayImageoptions);
					}
					viewList.add(imageView);
					discountList.add(map);
				}
				// Called after both lists are refilled; with POSITION_NONE in the adapter this
				// rebuilds every page from the new lists.
				pagerAdapter.notifyDataSetChanged();
			} else {
				String msg = json.getString("msg");
				T.showShort(mActivity, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化大图轮播
	 */
	void initTopView(String cityCode) {
		// Must run before any getData call, because parseJson fills these lists and notifies this
		// adapter.
		viewList = new ArrayList<View>();
		discountList = new ArrayList<HashMap<String, String>>();
		// 构造Adapter
		pagerAdapter = (new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page object is the view itself, so identity comparison is enough.
				return arg0 == arg1;
			}
			@Override
			public int getCount() {
				// The page count always follows viewList, so views must be added before
				// notifyDataSetChanged.
				return viewList.size();
			}
			// Only detaches the view; it stays in viewList and can be attached again later.
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView((View) object);
			}
			@Override
			public int getItemPosition(Object object) {  
	            return POSITION_NONE;  
	        }  
			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}
			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				// The click listener is set again on each instantiation, replacing the previous
				// one, and captures this page's position.
				container.addView(viewList.get(position));
				viewList.get(position).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The size check skips taps whose position is past the end of
								// discountList. Article entries open the web view with their
								// ContentUrl; other entries map carusewayId to the same screens as
								// the tiles (1 JieJi, 2 Songji, 3 ShiZu, 4 Rizu, 5 Banrizu, 6
								// HotLine, 7 OnCall), and any other value does nothing.
								if (discountList.size() > position) {
									if (discountList.get(position)
											.get("IsArticle").equals("1")) {
										String url = discountList.get(position)
												.get("ContentUrl");
										if (TextUtils.isEmpty(url)) {
											T.showShort(mActivity,
													R.string.http_failure);
										} else {
											Intent intent = new Intent(mActivity,
													WebViewActivity.class);
											// The URL goes to the web view activity as an extra,
											// along with flag set to "0".
											intent.putExtra("flag", "0");
											intent.putExtra("url", url);
											startActivity(intent);
										}
									} else {
										String carUseWay = discountList.get(
												position).get("carusewayId");
										if (carUseWay.equals("1")) {
											if (isOpenCarUseWays("1")) {
												Intent intent = new Intent(mActivity,
														JieJiActivity.class);
												startActivity(intent);
											} else {
												T.showShort(mActivity,
														"所选城市暂未开通此服务！");
											}
										} else if (carUseWay.equals("2")) {
											if (isOpenCarUseWays("2")) {
												Intent intent = new Intent(mActivity,
														SongjiActivity.class);
												startActivity(intent);
											} else {
												T.showShort(mActivity,
														"所选城市暂未开通此服务！");
											}
										} else if (carUseWay.equals("3")) {
											if (isOpenCarUseWays("3")) {
												mActivity.startActivity(new Intent(
														mActivity, ShiZuActivity.class));
											} else {
												T.showShort(mActivity,
														"所选城市暂未开通此服务！");
											}
										} else if (carUseWay.equals("4")) {
											if (isOpenCarUseWays("4")) {
												mActivity.startActivity(new Intent(
														mActivity, RizuActivity.class));
											} else {
												T.showShort(mActivity,
														"所选城市暂未开通此服务！");
											}
										} else if (carUseWay.equals("5")) {
											if (isOpenCarUseWays("5")) {
												mActivity.startActivity(new Intent(
														mActivity, BanrizuActivity.class));
											} else {
												T.showShort(mActivity,
														"所选城市暂未开通此服务！");
											}
										} else if (carUseWay.equals("6")) {
											if (isOpenCarUseWays("6")) {
												mActivity.startActivity(new Intent(
														mActivity, HotLineActivity.class));
											} else {
												T.showShort(mActivity,
														"所选城市暂未开通此服务！");
											}
										}else if (carUseWay.equals("7")) {
											// Unlike the a3 tile, this opens the on-call screen
											// directly without fetching the notice first.
											if (isOpenCarUseWays("7")) {
												mActivity.startActivity(new Intent(
														mActivity, OnCallActivity.class));
											} else {
												T.showShort(mActivity,
														"所选城市暂未开通此服务！");
											}
										}
									}
								}
							}
						});
				return viewList.get(position);
			}
		});
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);
		// Pages advance every 3000 ms, and auto-scroll stops while the user touches the pager.
		viewPager.startAutoScroll(3000);
		viewPager.setStopScrollWhenTouch(true);
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// First banner load, for the city code passed in from onActivityCreated.
		getData(false, cityCode);
	}

	int pagerIndex = 0;
	/**
	 * A message with what 1 moves the pager to pagerIndex + 1; pagerIndex is counted here and is
	 * separate from the pager's own current item.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pagerIndex++;
				viewPager.setCurrentItem(pagerIndex);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * On resultcode 0, joins the ids in data into a comma-separated string and saves it, then
	 * saves the city name, code and type, updates the title and reloads the banner for the new
	 * town. Any other code only shows msg and saves nothing.
	 */
	void getCarUseWays(final String townid, final String city, final int citytype) {
		mDialog = DialogUtil.getLoadingDialog(mActivity);
		mDialog.show();
		String urlString = URLManage.GetCarUseWays();
		RequestParams params = new RequestParams();
		params.put("townid", townid);
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (statusCode == 0) {
					T.showShort(mActivity, R.string.http_failure);
				} else {
					T.showShort(mActivity, R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				int resultcode = json.optInt("resultcode");
				String msg = json.optString("msg");
				if (resultcode == 0) {
					JSONObject jo;
					StringBuffer sb = new StringBuffer();
					JSONArray dataJoArr = json.optJSONArray("data");
					if (dataJoArr != null) {
						for (int i = 0; i < dataJoArr.length(); i++) {
							// Null entries are skipped; an entry without id adds 0.
							jo = dataJoArr.optJSONObject(i);
							if (jo != null) {
								// Commas go only between ids: data [{id:1},{id:4},{id:7}] gives
								// "1,4,7".
								if (sb.length() > 0) {
									sb.append(",");
								}
								sb.append(jo.optInt("id") + "");
							}
						}
					}
					// An empty data array saves "", which splits to a single empty string, so
					// every gated tile then reports the service as unavailable.
					app.getmSpUtil().setCarUseWays(sb.toString());
					mTitle.setRightText(city);
					app.getmSpUtil().setCity(city);
					app.getmSpUtil().setCityCode(townid);
					app.getmSpUtil().setCityType(citytype);
					getData(true, townid);
				} else {
					T.showShort(mActivity, msg);
				}
			}

		});
	}

	/**
	 * Matches whole entries of the saved list: with "1,4,17", "1" and "17" are found, but "7" is
	 * not.
	 */
	boolean isOpenCarUseWays(String useWay) {
		boolean result = false;

		String useWays[] = app.getmSpUtil().getCarUseWays().split(",");

		for (String string : useWays) {
			if (useWay.equals(string)) {
				result = true;
				break;
			}
		}

		return result;
	}

	CityPick cityPick;

	/**
	 * Asks whether to switch to a city name supplied by the caller, then opens the picker seeded
	 * with that name; the choice goes through getCarUseWays like the title-bar picker. It does
	 * nothing for an empty name or a finishing activity, and needs onActivityCreated to have set
	 * mActivity.
	 */
	public void switchingCity(final String city) {
		if (!TextUtils.isEmpty(city) && !mActivity.isFinishing()) {
			DialogUtil.getTipsDialog(mActivity, "提示", "GPS定位到您当前的位置是" + city
					+ "是否切换到" + city, new DialogUtil.OnClickButtonListener() {

				@Override
				public void ok(Bundle args) {
					CityPick cityPick = new CityPick(city, null);
					cityPick.show(mActivity, new DialogUtil.OnClickButtonListener() {

						@Override
						public void ok(Bundle args) {
							String town = args.getString("town");
							String city = args.getString("city");
							String townCode = args.getString("townCode");
							int citytype = args.getInt("citytype", 2);
							getCarUseWays(townCode, city + town, citytype);
						}

						@Override
						public void cancel() {

						}
					});
				}

				@Override
				public void cancel() {
				}
			}).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both the request code and LOGINSUCCESS_CODE must match, and the login flag is checked
		// again before the screen opens.
		if (requestCode == 115 && resultCode == LOGINSUCCESS_CODE) {
			// 登录成功后
			if (app.getmSpUtil().getLogin()) {
				Intent intent = new Intent(mActivity, KuaiJieActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here keeps the dialog from outliving the view; setting it to null makes later
		// response handlers skip their dismiss.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
