/*
 * Shows a paged list of discounts fetched over HTTP and routes a tapped item to a web page or a
 * booking screen. onResume loads page 1 when the list is empty, pulling down reloads page 1 and
 * pulling up asks for the next page. All of them go through getData and getDataByHttp to
 * parseJson. These share pageIndex, refresh and discountList, and discountList and the adapter
 * must exist before any response arrives. Taps read back the string maps that parseJson builds.
 */
package cn.zenbebex.android.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.MainActivity;
import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.WebViewActivity;
import cn.zenbebex.android.activity.zuche.BanrizuActivity;
import cn.zenbebex.android.activity.zuche.HotLineActivity;
import cn.zenbebex.android.activity.zuche.JieJiActivity;
import cn.zenbebex.android.activity.zuche.OnCallActivity;
import cn.zenbebex.android.activity.zuche.RizuActivity;
import cn.zenbebex.android.activity.zuche.ShiZuActivity;
import cn.zenbebex.android.activity.zuche.SongjiActivity;
import cn.zenbebex.android.adapter.DiscountAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.entity.DiscountEntity;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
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

public class DiscountFragment extends Fragment {
	private static final String TAG="DiscountFragment";
	
	private View mParent;
	private TitleView mTitle;
	private TextView tv_no_data;
	private PullToRefreshListView lv_discount = null;
	private DiscountAdapter discountAdapter;
	/**
	 * When true, the next successful parse clears discountList before adding rows. Pull-down and
	 * onResume set it true and pull-up sets it false.
	 */
	private boolean refresh=false;
	/**
	 * One-based page number sent to the server. It is raised before a pull-up request and lowered
	 * again on failure or an empty page, so the next pull-up asks for the same page.
	 */
	private int pageIndex=1;
	/**
	 * Also marks the last page: a reply with fewer rows than this ends the refresh.
	 */
	private int pageSize=10;
	private MApplication app;
	
	private FragmentActivity mActivity;
	private Dialog mDialog;
	
	/**
	 * Stores the index in the arguments bundle, where getShownIndex reads it back with a default
	 * of 0.
	 */
	public static DiscountFragment newInstance(int index) {
        DiscountFragment f = new DiscountFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    public int getShownIndex() {
        return getArguments().getInt("index", 0);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_discount, container, false);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		app=MApplication.getInstance();
		mParent = getView();
		mActivity=getActivity();
		L.i(TAG, "onActivityCreated");
		
		tv_no_data=(TextView)mParent.findViewById(R.id.tv_no_data);
		
		lv_discount = (PullToRefreshListView)mParent.findViewById(R.id.lv_discount);
		// The adapter receives this same list instance, so the clears and adds in parseJson show
		// up after notifyDataSetChanged without handing it a new list.
		discountList=new ArrayList<HashMap<String,String>>();
		lv_discount.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Going back to page 1 with refresh set makes the reply replace the list rather
				// than append to it.
				pageIndex=1;
				refresh=true; 
				RequestParams params=new RequestParams();
				// provinceID and cityID are sent empty; only townID carries the city code stored
				// in preferences.
				params.put("provinceID", "");
				params.put("cityID", "");
				params.put("townID", app.getmSpUtil().getCityCode());
				params.put("pageSize", pageSize+"");
				params.put("pageIndex", pageIndex+"");
				getData(params,false);
				L.i(TAG, "refresh");
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, page 2 becomes 3 here; if the request fails, onFailure brings it
				// back to 2.
				pageIndex++;
				refresh=false;
				RequestParams params=new RequestParams();
				params.put("provinceID", "");
				params.put("cityID", "");
				params.put("townID", app.getmSpUtil().getCityCode());
				params.put("pageSize", pageSize+"");
				params.put("pageIndex", pageIndex+"");
				getData(params,false);
			}
		}); 
		lv_discount.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lv_discount.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		lv_discount.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list's click positions are one ahead of discountList indices, so position-1
				// maps a row back to its map. IsArticle "1" opens ContentUrl in a web view, and an
				// empty URL shows a failure toast instead.
				if(discountList.get(position-1).get("IsArticle").equals("1")){
					String url=discountList.get(position-1).get("ContentUrl");
					if(TextUtils.isEmpty(url))
						T.showShort(mActivity, R.string.http_failure);
					else{
						Intent intent=new Intent(mActivity,WebViewActivity.class);
						intent.putExtra("flag", "0");
						intent.putExtra("isFromCarlife", false);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}else{
					// Each carusewayId from "1" to "7" maps to one booking activity. A screen
					// opens only if the current city has that way enabled; any other value does
					// nothing.
					String carUseWay=discountList.get(position-1).get("carusewayId");
					if(carUseWay.equals("1")){
						if(isOpenCarUseWays("1")){
							Intent intent=new Intent(mActivity,JieJiActivity.class);
							startActivity(intent);
						}else{
							T.showShort(mActivity, "所选城市暂未开通此服务！");
						}
					}else if(carUseWay.equals("2")){
						if(isOpenCarUseWays("2")){
							Intent intent=new Intent(mActivity,SongjiActivity.class);
							startActivity(intent);
						}else{
							T.showShort(mActivity, "所选城市暂未开通此服务！");
						}
					}else if(carUseWay.equals("3")){
						if(isOpenCarUseWays("3")){
							mActivity.startActivity(new Intent(mActivity,ShiZuActivity.class));
						}else{
							T.showShort(mActivity, "所选城市暂未开通此服务！");
						}
					}else if(carUseWay.equals("4")){
						if(isOpenCarUseWays("4")){
							mActivity.startActivity(new Intent(mActivity,RizuActivity.class));
						}else{
							T.showShort(mActivity, "所选城市暂未开通此服务！");
						}
					}else if(carUseWay.equals("5")){
						if(isOpenCarUseWays("5")){
							mActivity.startActivity(new Intent(mActivity,BanrizuActivity.class));
						}else{
							T.showShort(mActivity, "所选城市暂未开通此服务！");
						}
					}else if(carUseWay.equals("6")){
						if(isOpenCarUseWays("6")){
							mActivity.startActivity(new Intent(mActivity,HotLineActivity.class));
						}else{
							T.showShort(mActivity, "所选城市暂未开通此服务！");
						}
					}else if(carUseWay.equals("7")){
						if(isOpenCarUseWays("7")){
							mActivity.startActivity(new Intent(mActivity,OnCallActivity.class));
						}else{
							T.showShort(mActivity, "所选城市暂未开通此服务！");
						}
					}
				}
			}
		});
		
		mTitle = (TitleView)mParent.findViewById(R.id.title);
		mTitle.setTitle(R.string.tab_discount);
		discountAdapter=new DiscountAdapter(mActivity, discountList);
		lv_discount.setAdapter(discountAdapter);
	}
	
	ArrayList<HashMap<String, String>> discountList = null;
	/**
	 * byNet is not read, so every call requests the discount list URL with the given params.
	 */
	void getData(RequestParams params,Boolean byNet) {
		String URL = URLManage.GetDisCountList();
		getDataByHttp(URL,params);			
	}
	
	void getDataByHttp(String urlString,RequestParams params) {
		// The request is asynchronous, so the callbacks below run later and change pageIndex and
		// the list after the caller has returned.
		HttpUtil.get(urlString, params,new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog!=null)
					mDialog.dismiss();
				lv_discount.onRefreshComplete();
				// Rolls back the page a pull-up advanced, but never below 1. The no-data label is
				// shown only when nothing has been loaded at all.
				if(pageIndex>1)
					pageIndex--;
				if(discountList!=null&&discountList.size()<=0)
					tv_no_data.setVisibility(View.VISIBLE);
				else
					tv_no_data.setVisibility(View.GONE);
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if(mDialog!=null)
					mDialog.dismiss();
				String jsonStr=json.toString();
				// The parsed object is turned back into text and parsed again in parseJson.
				parseJson(jsonStr);
			}
		});
	}
	
	void parseJson(String josnStr){
		if(mDialog!=null)
			mDialog.dismiss();
		try{
			JSONObject json=new JSONObject(josnStr);
			// Only resultcode 0 changes the list and the views; any other code leaves them as they
			// were.
			int resultcode=json.getInt("resultcode");
			if(resultcode==0){
				List<DiscountEntity> list=JsonUtil.getDiscounts(json.getJSONArray("data"));
				
				L.i(TAG, "size is "+list.size());
				
				// The clear happens only once a good reply arrives, so a failed pull-down keeps
				// the old rows on screen.
				if(refresh&&discountList!=null)
					discountList.clear();
				
				// An empty page means there is no more data, so pageIndex steps back and a later
				// pull-up retries the same page.
				if(list.size()==0){
					if(pageIndex>1)
						pageIndex--;
					lv_discount.onRefreshComplete();
				}else{
					// A short page such as 7 rows with a pageSize of 10 is taken as the last page.
					if(list.size()<pageSize)
						lv_discount.onRefreshComplete();
					// Each entity is flattened into a string map under the keys that the adapter
					// and the click handler read. Numbers become strings through ""+, and price is
					// cut to an int first, so 19.9 becomes "19".
					for(int i=0;i<list.size();i++){
						HashMap<String, String> map=new HashMap<String, String>();
						DiscountEntity discount=list.get(i);
						L.i(TAG, discount.toString());
						map.put("carusewayId", ""+discount.getCarusewayId());
						map.put("cityId", discount.getCityId());
						map.put("CityName", discount.getCityName());
						map.put("Content", discount.getContent());
						map.put("ContentUrl", discount.getContentUrl());
						map.put("countyId", discount.getCountyId());
						map.put("description", discount.getDescription());
						map.put("endtime", discount.getEndtime());
						map.put("id", ""+discount.getId());
						map.put("Imgfocus", ""+discount.getImgfocus());
						map.put("imgurl", discount.getImgurl());
						map.put("IsArticle", ""+discount.getIsArticle());
						map.put("IsFocus", ""+discount.getIsFocus());
						map.put("IsHide", ""+discount.getIsHide());
						map.put("IsTop", ""+discount.getIsTop());
						map.put("ordernum", ""+discount.getOrdernum());
						map.put("price", ""+(int)discount.getPrice());
						map.put("provinceId", discount.getProvinceId());
						map.put("RentCarId", ""+discount.getRentCarId());
						map.put("starttime", discount.getStarttime());
						discountList.add(map);
					}
				}
				if(discountList!=null&&discountList.size()<=0)
					tv_no_data.setVisibility(View.VISIBLE);
				else
					tv_no_data.setVisibility(View.GONE);
				// Notified once after every row is added, not once per row.
				discountAdapter.notifyDataSetChanged();
				lv_discount.onRefreshComplete();
				if(discountList!=null&&discountList.size()<=0)
					tv_no_data.setVisibility(View.VISIBLE);
				else
					tv_no_data.setVisibility(View.GONE);
			}
		}catch(Exception e){
			L.e(TAG, e.toString());
			lv_discount.onRefreshComplete();
			T.showShort(mActivity, R.string.server_failure);
		}
	}
	
	/*返回首页*/
	private void backHomeFragment(){
		// Hides the fragment in slot 1 of MainActivity.mFragments, shows slot 0 and moves the tab
		// indicator to 0.
		getFragmentManager().beginTransaction().hide(MainActivity.mFragments[1]).show(MainActivity.mFragments[0]).commit();
		FragmentIndicator.setIndicator(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		L.i(TAG, "onResume");
		// Loads page 1 only when nothing is loaded, so coming back to the screen keeps the pages
		// already fetched.
		if(discountList==null||discountList.size()==0){
			pageIndex=1;
			RequestParams params=new RequestParams();
			params.put("provinceID", "");
			params.put("cityID", "");
			params.put("townID", app.getmSpUtil().getCityCode());
			params.put("pageSize", pageSize+"");
			params.put("pageIndex", pageIndex+"");
			refresh=true;
			getData(params,true);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			L.d(hidden+"");
		}
	}
	
	/**
	 * Splits the stored comma-separated ways and looks for an exact match. For "1,3,5", "3" gives
	 * true, but "13" would not match "1". An empty stored string splits to one empty entry, so it
	 * matches no non-empty way.
	 */
	boolean isOpenCarUseWays(String useWay){
		boolean flag=false;
		String carUseWays=app.getmSpUtil().getCarUseWays();
		String ways[]=carUseWays.split(",");
		for(String string : ways){
			if(useWay.equals(string)){
				flag=true;
				break;
			}
		}
		return flag;
	}
}
