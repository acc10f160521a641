/*
 * Shows the driver and car behind one order, lets the user add that order to favourites or remove
 * it, and pages through the driver's evaluations. onStart reads the order id and job number from
 * the launching intent and sends two GET requests: car info (type 0) and evaluation page 1 (type
 * 3). The favourite button sends type 1 or 2, and the pull-to-refresh list sends type 3.
 * Successful replies pass from getDataByHttp to parseJson, which either updates the evaluation
 * list directly or posts a message to mHandler, where the header, rating, basic-info rows and
 * favourite state are set. flag, pageIndex and refresh are shared between the listeners and reply
 * handling, and each reply is matched to its request only by its type code.
 */
package cn.zenbebex.android.activity.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.adapter.EvaluationAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.DriverInfoBean;
import cn.zenbebex.android.bean.EvaluationBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取司机信息
 * 
 *
 */
@SuppressLint("NewApi")
public class CarInfoActivity extends Activity {
	TitleView mTitle;
	MApplication app;
	/**
	 * Reused by onStart and the favourite button for the request they build; the pull listeners
	 * build local params instead.
	 */
	RequestParams params;
	private Dialog mDialog;
	TabHost mTabHost;
	TextView servNum; // 服务数
	TextView servKm; // 服务公里数
	TextView servTime;// 服务时长
	TextView addFavoNum; // 收藏数
	Button calltodriver; // 给司机打电话
	Button collection; // 收藏
	RatingBar ratingBar;
	private ImageView image;
	DisplayImageOptions displayImageoptions;
	ListView basicList;
	List<String> basicInfo;
	PullToRefreshListView evaluationList;
	ArrayList<EvaluationBean> evaluationInfo;
	EvaluationAdapter adapter;
	private final static String TAG = CarInfoActivity.class.getSimpleName();
	private ArrayAdapter<String> arrayAdapter;
	/**
	 * Set by each car-info reply and read only when the call button is clicked, so the latest
	 * reply's number is dialled.
	 */
	private String phoneNum;
	private String orderId; // 订单号
	private String driverId;
	 private ImageLoader imageLoader;
	// handeler
	private final static int GETCARINFOSUCCESS = 100;
	/**
	 * Codes for mHandler. Types 0, 1 and 2 each post a success or error code; type 3 updates the
	 * list inside parseJson and posts nothing.
	 */
	private final static int GETCARINFOERROR = 101;
	private final static int ADDFAVORITESUCCESS = 102;
	private final static int ADDFAVORITEERROR = 103;
	private final static int DELFAVORITESUCCESS = 104;
	private final static int DELFAVORITEERROR = 105;

	int flag = 0;// flag为0表示未收藏,为1表示已经收藏
	/**
	 * One-based number of the last evaluation page requested; pull-down resets it to 1 and pull-up
	 * advances it.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * When true, the next successful type 3 reply empties evaluationInfo before appending, so page
	 * 1 replaces the list; when false the page is appended.
	 */
	private boolean refresh = false;
	DriverInfoBean driverInfo;
	/**
	 * Taken from the intent extra jobNum and sent as jobnumber in every evaluation request.
	 */
	String jobNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driverinfo);
		app = MApplication.getInstance();
		mTabHost = (TabHost) findViewById(R.id.tabHost);
		// A TabHost found with findViewById must have setup() called before addTab, or adding tabs
		// fails.
		mTabHost.setup();
		mTitle = (TitleView) findViewById(R.id.title);
		servNum = (TextView) findViewById(R.id.servnum);
		servKm = (TextView) findViewById(R.id.servkm);
		servTime = (TextView) findViewById(R.id.servtime);
		addFavoNum = (TextView) findViewById(R.id.favonum);
		calltodriver = (Button) findViewById(R.id.callto);
		collection = (Button) findViewById(R.id.collection);
		ratingBar = (RatingBar)findViewById(R.id.ratingBar1);
		image = (ImageView) findViewById(R.id.driverhead);
		imageLoader = app.getImageLoader();
		mTitle.setTitle("车辆信息");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
	
		// Starts in the not-favourited look, matching flag 0, until the car-info reply sets the
		// server's state.
		collection.setBackgroundResource(R.drawable.tu_12);
		collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Add and delete send the same parameters, Type 1 included; only the URL and the
				// type code (1 add, 2 delete) differ.
				params = new RequestParams();
				params.put("verifyCode", app.getmSpUtil().getkey());
				params.put("userId", app.getmSpUtil().getUserid());
				params.put("orderId", orderId);
				params.put("Type", "1");

				// flag and the icon change as soon as the request is sent, before the server
				// answers. A failed add or delete sets them back; the car-info reply sets them to
				// the server's state.
				if (flag == 0) {
					collection.setBackgroundResource(R.drawable.tu_13);
					getData(params, false, URLManage.UserFavoritesAdd(), 1);
					flag = 1;
				} else {
					collection.setBackgroundResource(R.drawable.tu_12);
					flag = 0;
					getData(params, false,
							URLManage.UserFavoritesDelByOrder(), 2);
				}
			}
		});
		// 添加TAB页
		View tab1 = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		TextView tab1Label = (TextView) tab1.findViewById(R.id.tab_label);
		tab1Label.setText("基本信息");
		View tab2 = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		TextView tab2Label = (TextView) tab2.findViewById(R.id.tab_label);
		tab2Label.setText("评价详情");
		// Tab contents are the layout views item1 and item2; tab 0, basic info, is shown first.
		mTabHost.addTab(mTabHost.newTabSpec("Tag1")
				.setIndicator(tab1).setContent(R.id.item1));
		mTabHost.addTab(mTabHost.newTabSpec("Tag2")
				.setIndicator(tab2).setContent(R.id.item2));

		mTabHost.setCurrentTab(0);
		// The ArrayAdapter works on this same list, so mHandler refills basicInfo and calls
		// notifyDataSetChanged rather than building a new adapter.
		basicInfo = new ArrayList<String>();
		basicList = (ListView) findViewById(R.id.basicinfo);
		arrayAdapter = new ArrayAdapter<String>(CarInfoActivity.this,
				R.layout.basicinfoitem, R.id.basictext, basicInfo);
		basicList.setAdapter(arrayAdapter);

		evaluationList = (PullToRefreshListView) findViewById(R.id.evaluation);
		evaluationInfo = new ArrayList<EvaluationBean>();
		adapter = new EvaluationAdapter(CarInfoActivity.this, evaluationInfo);
		evaluationList.setAdapter(adapter);
		// 设置下拉刷新
		evaluationList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Current date and time in short form, shown as the pull header's
						// last-updated text.
						String label = DateUtils.formatDateTime(
								CarInfoActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// The old evaluations are cleared only when the reply arrives, in
						// parseJson, so the list stays on screen while page 1 loads.
						pageIndex = 1;
						refresh = true;
						RequestParams params = new RequestParams();
						params.put("verifycode", "0123456789");
						params.put("jobnumber", jobNum);
						params.put("pageindex", pageIndex + "");
						params.put("pagesize", pageSize + "");
						getData(params, false, URLManage.GetDriverRemarkList(), 3);
						L.i(TAG, "refresh");
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// The page number advances before the request. It is stepped back when the
						// page comes back empty, with an error code, or the request fails.
						pageIndex++;
						refresh = false;
						RequestParams params = new RequestParams();
						params.put("verifycode", "0123456789");
						params.put("jobnumber", jobNum);
						params.put("pageindex", pageIndex + "");
						params.put("pagesize", pageSize + "");
						getData(params, false, URLManage.GetDriverRemarkList(), 3);
					}
				});
		// 上拉加载的提示文字
		evaluationList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		evaluationList.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");

		// Taps on evaluations do nothing.
		evaluationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a showing dialog from outliving the activity window; the null then
		// makes late reply callbacks skip their dismiss.
		if (mDialog != null)
			mDialog.dismiss();
		mDialog = null;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		Intent intent = getIntent();
		// The order id feeds the car-info and favourite requests; the job number feeds the
		// evaluation requests.
		orderId = intent.getStringExtra("orderid");
		jobNum = intent.getStringExtra("jobNum");
		params = new RequestParams();
		params.put("key", app.getmSpUtil().getkey());
		params.put("userId", app.getmSpUtil().getUserid());
		params.put("orderId", orderId);
		// onStart runs each time the activity becomes visible, not only once, so both requests
		// repeat on every return. The evaluations are then reloaded from page 1, as a pull-down does.
		getData(params, false, URLManage.GetCarInfoByOrder(), 0);
		// Created after the first request is queued; the first reply of either kind dismisses it,
		// since every success, failure and handler path dismisses mDialog.
		mDialog = DialogUtil.getLoadingDialog(this);
		// 获取评价信息
		pageIndex = 1;
		refresh = true;
		params = new RequestParams();
		params.put("verifycode", "0123456789");
		params.put("jobnumber", jobNum);
		params.put("pageindex", pageIndex + "");
		params.put("pagesize", pageSize + "");
		getData(params, false, URLManage.GetDriverRemarkList(), 3);
		mDialog.show();

		super.onStart();
	}

	/**
	 * 获取数据
	 * 
	 * @param params
	 * @param byNet
	 *            未使用，总是通过网络获取
	 * @param url
	 */
	void getData(RequestParams params, Boolean byNet, String url, int type) {
		String urlStr = url;
		getDataByHttp(urlStr, params, type);
	}

	/**
	 * Type codes: 0 car info, 1 add favourite, 2 delete favourite, 3 evaluation page. On failure
	 * no JSON is parsed; this method itself rolls back the page number and the optimistic
	 * favourite state.
	 */
	void getDataByHttp(String urlString, RequestParams params, final int type) {
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null)
					mDialog.dismiss();
				if (evaluationList != null)
					evaluationList.onRefreshComplete();
				// Example: a pull-up moves pageIndex from 2 to 3 and the request fails; it drops
				// back to 2, so the next pull-up asks for page 3 again.
				if (type == 3 && pageIndex > 1)
					pageIndex--;
				// Routing favourite failures through the error messages makes mHandler restore the
				// icon and flag the click had already changed.
				if (type == 1) {
					mHandler.sendEmptyMessage(ADDFAVORITEERROR);
				} else if (type == 2) {
					mHandler.sendEmptyMessage(DELFAVORITEERROR);
				}
				// A status code of 0 shows the http_failure string; any other code shows
				// server_failure.
				if (statusCode == 0) {
					T.showShort(getApplicationContext(),
							R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(),
							R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				// Ends any pull animation whichever request type replied.
				if (evaluationList != null)
					evaluationList.onRefreshComplete();
				L.i("json", "" + json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				String jsonStr = json.toString();
				parseJson(jsonStr, type);
			}
		});
	}

	/**
	 * resultcode 0 means success for every type; any other value takes the error branch for that
	 * type.
	 */
	void parseJson(String josnStr, int type) {
		if (mDialog != null)
			mDialog.dismiss();
		try {
			JSONObject json = new JSONObject(josnStr);
			// A reply without resultcode throws here and falls to the catch, so no branch below
			// runs.
			int resultcode = json.getInt("resultcode");
			JSONObject info;
			switch (type) {
			case 0:
				if (resultcode == 0) {
					driverInfo = new DriverInfoBean();
					info = json.getJSONObject("data").getJSONObject(
							"driverInfo");
					driverInfo.setServNum(info.getString("servNum"));
					driverInfo.setServKm(info.getString("servKm"));
					driverInfo.setServTime(info.getString("servTime"));
					driverInfo.setAddFavoNum(info.getString("addFavoNum"));
					driverInfo.setScore(info.getString("score"));
					driverInfo.setPhone(info.getString("phone"));
					driverInfo.setCarNo(info.getString("carNo"));
					driverInfo.setHeadPic(info.getString("headPic"));
					driverInfo.setCarType(info.getString("carType"));
					driverInfo.setHeadPic(info.getString("headPic"));
					// optInt gives 0 when exsitFavo is absent, which mHandler treats as not
					// favourited.
					driverInfo.setExsitFavo(info.optInt("exsitFavo"));
					// The bean travels in msg.obj; the views are updated in mHandler, not here.
					Message msg = mHandler.obtainMessage(GETCARINFOSUCCESS,
							driverInfo);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(GETCARINFOERROR);
				}
				break;
			case 1:
				if (resultcode == 0) {
					mHandler.sendEmptyMessage(ADDFAVORITESUCCESS);
				} else {
					mHandler.sendEmptyMessage(ADDFAVORITEERROR);
				}
				break;
			case 2:
				if (resultcode == 0) {
					mHandler.sendEmptyMessage(DELFAVORITESUCCESS);
				} else {
					mHandler.sendEmptyMessage(DELFAVORITEERROR);
				}
				break;
			case 3:
				if (resultcode == 0) {
					if (refresh) {
						if (evaluationInfo != null)
							evaluationInfo.clear();
					}
					JSONArray evaluationData = json.getJSONArray("data");
					for (int i = 0; i < evaluationData.length(); i++) {
						JSONObject infoJson = evaluationData
								.getJSONObject(i);
						EvaluationBean evaluation = new EvaluationBean();
						evaluation.setDate(infoJson.getString("createtime"));
						evaluation.setName(infoJson.getString("username"));
						evaluation.setScore(infoJson.getInt("score"));
						evaluation.setHeadImage(infoJson.getString("userimg"));
						evaluation.setContent(infoJson.getString("content"));
						evaluation.setUserId(infoJson.getString("userid"));
						evaluation.setType(infoJson.getInt("type"));
						evaluationInfo.add(evaluation);
					}
					// This counts only the evaluations this reply added.
					if (evaluationData.length() == 0) {
						if (pageIndex > 1)
							pageIndex--;
						evaluationList.onRefreshComplete();
						adapter.notifyDataSetChanged();
					} else {
						adapter.notifyDataSetChanged();
						if (evaluationInfo.size() < pageSize) {
							evaluationList.onRefreshComplete();
						}

						evaluationList.onRefreshComplete();
					}
				} else if (pageIndex > 1) {
					pageIndex--;
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			// Any missing key or malformed value ends here and is only logged; no message goes to
			// mHandler, so the icon and flag keep what the click set.
			L.e(TAG, e.toString());
		}
	}

	/**
	 * Made with the no-argument constructor, so it is bound to the thread that creates the
	 * activity, and all view changes below run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// handleMessage is not overridden, so super does nothing visible; the switch below
			// does all the work.
			super.dispatchMessage(msg);
			if (mDialog != null)
				mDialog.dismiss();
			switch (msg.what) {
			case GETCARINFOSUCCESS:
				DriverInfoBean data = (DriverInfoBean) msg.obj;
				if (data != null) {
					servNum.setText(data.getServNum());
					servKm.setText(data.getServKm());
					servTime.setText(data.getServTime());
					addFavoNum.setText(data.getAddFavoNum());
					// Resyncs the icon and flag to the server, overriding any optimistic change
					// from an earlier click.
					if (data.getExsitFavo() == 0) {
						collection.setBackgroundResource(R.drawable.tu_12);
						flag = 0;
					} else {
						collection.setBackgroundResource(R.drawable.tu_13);
						flag = 1;
					}
					 // Round-cornered head image with radius 20, cached in memory and on disk;
					 // ico_ren shows while loading, for an empty URI and on failure.
					 displayImageoptions = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.ico_ren) // resource
																	// or
																	// drawable
							.showImageForEmptyUri(R.drawable.ico_ren) // resource
							.showImageOnFail(R.drawable.ico_ren) // resource
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.considerExifParams(true)
							.displayer(new RoundedBitmapDisplayer(20))
							.build();
					imageLoader.displayImage(data.getHeadPic(), image,
							displayImageoptions);
					// 添加基本信息
					basicInfo.clear();
					// Rows are car type, plate, then a fixed affiliation line. Clearing first lets
					// each car-info reply, one per onStart, replace the rows instead of adding
					// more.
					basicInfo.add("车型：" + data.getCarType());
					basicInfo.add("牌照：" + data.getCarNo());
					try {
						// A score of 0 or less, or one that is not a number, shows 5 stars. For
						// example, "0" gives 5, "4.5" gives 4.5, and "3" gives 3.
						if (Float.parseFloat(data.getScore()) <= 0) {
							ratingBar.setRating(5);
						} else {
							ratingBar.setRating(Float.parseFloat(data
									.getScore()));
						}
					} catch (Exception e) {
						e.printStackTrace();
						ratingBar.setRating(5);
					}
					basicInfo.add("所属：示例出行");
					phoneNum = data.getPhone();
					arrayAdapter.notifyDataSetChanged();
					// The call button has no listener until the first car-info reply arrives;
					// later replies replace it.
					calltodriver.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// ACTION_DIAL opens the dialler with the number filled in and does
								// not place the call. If no app handles it, startActivity throws
								// and the no_tel_app toast shows.
								Uri uri = Uri.parse("tel:" + phoneNum);
								Intent intent = new Intent(Intent.ACTION_DIAL, uri);
								startActivity(intent);
							} catch (Exception e) {
								T.showShort(getApplicationContext(), R.string.no_tel_app);
								e.printStackTrace();
							}
						}
					});
				}
				break;
			case GETCARINFOERROR:
				T.showShort(CarInfoActivity.this, "未获取到车辆信息");
				break;
			case ADDFAVORITESUCCESS:
				try {
					// The count is parsed back from the shown text, so "7" becomes "8". If the
					// text is not a whole number, the refresh prompt shows and the count is
					// unchanged.
					int num = Integer.parseInt(addFavoNum.getText().toString());
					T.showShort(CarInfoActivity.this, "收藏成功");
					addFavoNum.setText((num + 1) + "");
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(CarInfoActivity.this, "请刷新后操作");
				}
				break;
			case ADDFAVORITEERROR:
				// Undoes the click's optimistic change, so the button offers add again.
				collection.setBackgroundResource(R.drawable.tu_12);
				flag = 0;
				T.showShort(CarInfoActivity.this, "收藏失败");
				break;
			case DELFAVORITESUCCESS:
				try {
					// As with adding, "7" becomes "6", and text that is not a whole number gives
					// the refresh prompt.
					int cancelNum = Integer.parseInt(addFavoNum.getText()
							.toString());
					T.showShort(CarInfoActivity.this, "取消收藏成功");
					addFavoNum.setText((cancelNum - 1) + "");
				} catch (Exception e) {
					T.showShort(CarInfoActivity.this, "请刷新后操作");
					e.printStackTrace();
				}
				break;
			case DELFAVORITEERROR:
				// Restores the favourited look and flag 1, so the next click tries the delete
				// again.
				collection.setBackgroundResource(R.drawable.tu_13);
				flag = 1;
				T.showShort(CarInfoActivity.this, "取消收藏失败");
				break;
			default:
				break;
			}
		}
	};
}
