/*
 * Shows a paged list of entries from URLManage.GetCarlifeList in a pull-to-refresh list and opens
 * a tapped entry's ContentUrl in WebViewActivity. Each request asks for pageSize items of page
 * pageIndex. Pulling down resets to page 1 and sets refresh, so parseJson clears the list before
 * adding; pulling up asks for the next page and appends it. A failed request or an empty page
 * steps pageIndex back, so the next pull-up asks for the same page again. Responses go through
 * getDataByHttp into parseJson, which turns each entry into a string map in rentCarLifeList.
 */
package cn.zenbebex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.adapter.RentCarLifeAdapter;
import cn.zenbebex.android.entity.RentCarLifeEntity;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.JsonUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 租车生活
 *
 */
public class RentCarLifeActivity extends Activity{
	
	private static final String TAG = "RentCarLifeActivity";
	
	private PullToRefreshListView lv_rent_car_life;
	private RentCarLifeAdapter rentCarLifeAdapter;
	private TitleView mTitle;
	
	private int pageSize = 10;
	/**
	 * 1-based number of the last page requested.
	 */
	private int pageIndex = 1;
	//租车生活列表数据源
	ArrayList<HashMap<String, String>> rentCarLifeList = null;
	private Dialog mDialog;
	
	/**
	 * True after a pull-down, so the next successful page replaces the list instead of being
	 * appended to it.
	 */
	private boolean refresh = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rent_car_life);
		initView();
		// The dialog is shown after initView has already sent the first request; because that
		// request is asynchronous, the callbacks that dismiss the dialog run later.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
	}
	
	void initView(){
		lv_rent_car_life = (PullToRefreshListView)findViewById(R.id.lv_rent_car_life);
		rentCarLifeList = new ArrayList<HashMap<String,String>>();
		
		//事件监听
		lv_rent_car_life.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//根据列表项获得位置数据
					String url = rentCarLifeList.get(position-1).get("ContentUrl");
					String title = rentCarLifeList.get(position-1).get("Title");
					String image = rentCarLifeList.get(position-1).get("ImgUrl");
				if(TextUtils.isEmpty(url)){
					T.showShort(RentCarLifeActivity.this, R.string.http_failure);
				}else{
					Intent intent = new Intent(RentCarLifeActivity.this, WebViewActivity.class);
					intent.putExtra("flag", "1"); 
					intent.putExtra("title", title); 
					intent.putExtra("url", url);
					// ImgUrl is stored as "" + value, so a missing value reads "null" here. Its first
					// two characters are dropped before the host is prefixed; a missing or shorter
					// value sends an empty image.
					boolean hasImage = image != null && image.length() >= 2 && !"null".equals(image);
					intent.putExtra("image", hasImage ? "http://admin.rentapp.example"+image.substring(2, image.length()) : "");
					RentCarLifeActivity.this.startActivity(intent);
				}
				
			}
		});
		
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.zcsh);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				RentCarLifeActivity.this.finish();
			}
		});
		
		//上拉加载、下拉刷新
		lv_rent_car_life.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lv_rent_car_life.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		lv_rent_car_life.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 显示最后更新的时间
				String label = DateUtils.formatDateTime(RentCarLifeActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageIndex = 1;
				refresh = true;
				
				RequestParams params = new RequestParams();
				params.put("pageSize", ""+pageSize);
				params.put("pageIndex", ""+pageIndex);
				params.put("title", "");
				getData(params, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Example: with pages 1 and 2 loaded, a pull-up requests page 3; if page 3 fails
				// or comes back empty, pageIndex returns to 2.
				pageIndex=pageIndex+1;
				refresh = false;
				RequestParams params = new RequestParams();
				params.put("pageSize", ""+pageSize);
				params.put("pageIndex", ""+pageIndex);
				params.put("title", "");
				getData(params, false);
			}


		});
		RequestParams params = new RequestParams();
		params.put("pageSize", ""+pageSize);
		params.put("pageIndex", ""+pageIndex);
		params.put("title", "");
		// The first load shows the refresh indicator with refresh still false, which makes no
		// difference here because the list starts empty.
		lv_rent_car_life.setRefreshing();
		//第一次刷新
		getData(params, false);
	}
	
	
	void getData(RequestParams params,Boolean byNet){
		String urlStr = URLManage.GetCarlifeList();
		getDataByHttp(urlStr, params);
		
	}
	
	void getDataByHttp(String urlString, RequestParams params) {
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (null != mDialog) {
					mDialog.dismiss();
				}
				// Undoes the page step of a pull-up so that a retry requests the same page; page 1
				// is never decremented.
				if (pageIndex > 1) {
					pageIndex--;
				}
				lv_rent_car_life.onRefreshComplete();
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
				L.i("json", "" + json.toString());
				if (null != mDialog) {
					mDialog.dismiss();
				}
				String jsonStr = json.toString();
				parseJson(jsonStr);
			}
		});
	}
	
	void parseJson(String josnStr){
		if (null != mDialog) {
			mDialog.dismiss();
		}
		try {
			//解析json字符串
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			// Only resultcode 0 changes the list; any other value leaves it as it was.
			if (resultcode == 0) {
				//如果重新刷新，先清空原有的数据
				if (refresh && rentCarLifeList != null) {
					rentCarLifeList.clear();
				}
				List<RentCarLifeEntity> list = JsonUtil.getRentCarLifes(json.getJSONArray("data"));
				if (list.size() != 0) {
					// A short page, for example 7 items when pageSize is 10, marks the end of the
					// data; the indicator is closed here and again below.
					if (list.size()< pageSize) {
						lv_rent_car_life.onRefreshComplete();
					}
					for (int i = 0; i < list.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						RentCarLifeEntity rentCarLife = list.get(i);
						map.put("ImgUrl", "" + rentCarLife.getImgUrl());
						map.put("Title", rentCarLife.getTitle());
						map.put("ContentUrl", rentCarLife.getContentUrl());
						map.put("CreateTime", rentCarLife.getCreateTime());
						rentCarLifeList.add(map);
					}
					// The adapter is built from rentCarLifeList on the first non-empty page; later
					// pages add to that same list and only notify the adapter.
					if (rentCarLifeAdapter != null) {
						rentCarLifeAdapter.notifyDataSetChanged();
					} else {
						rentCarLifeAdapter = new RentCarLifeAdapter(
								this, rentCarLifeList);
						lv_rent_car_life.setAdapter(rentCarLifeAdapter);
					}
				} else {
					// An empty page means there is nothing beyond the previous one, so pageIndex
					// steps back.
					if (pageIndex > 1) {
						pageIndex--;
					}
					lv_rent_car_life.onRefreshComplete();
				}
				lv_rent_car_life.onRefreshComplete();
			}
		}catch (Exception e) {
			// A malformed response or a missing resultcode or data ends here with only a log
			// entry.
			L.e(TAG, e.toString());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request may still be pending when the activity is destroyed, so a dialog that is still
		// showing is dismissed first.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
