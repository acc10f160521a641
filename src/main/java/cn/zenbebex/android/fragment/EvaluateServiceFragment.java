/*
 * Shows one category of the user's service evaluations in a pull-to-refresh list and pages through
 * them from the server. The "index" argument picks the request type. onActivityCreated wires the
 * list and sends the first request. Pull-down, pull-up and a result from the detail screen each
 * build the same query and call getData, whose response flows through getDataByHttp into
 * parseJson. The fields pageIndex and refresh are shared between the code that starts a load and
 * the callback that finishes it: refresh decides whether the list is cleared, and pageIndex is
 * stepped back when a page brings nothing.
 */
package cn.zenbebex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.EvaluateServiceActivity;
import cn.zenbebex.android.adapter.EvaluateServiceAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.entity.EvaluateServiceEntity;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.JsonUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluateServiceFragment extends Fragment{
	
	private static final String TAG="EvaluateServiceFragment";
	
	private View mParent;//fragment的父布局
	private View mView;
	
	private FragmentActivity mActivity;

	// 下拉刷新
	private PullToRefreshListView lv_evaluate_service = null;
	/**
	 * True when the next parsed response should replace the rows rather than append to them; set
	 * before each request and read in parseJson.
	 */
	private boolean refresh = false;
	/**
	 * One-based page number sent with each request; it rises by one per pull-up and is never
	 * stepped back below 1.
	 */
	private int pageIndex=1;
	private int pageSize=10;
	/**
	 * Read from the "index" argument in onCreate; 0 when the fragment has no arguments.
	 */
	private int index=0;//页面参数
	/**
	 * Request "type" derived from index in onActivityCreated.
	 */
	private int evluateStatus;

	private SharePreferenceUtil spUtil;
	private MApplication app;
	private ArrayList<HashMap<String, String>> evaluateServiceList = null;//评论list
	private EvaluateServiceAdapter evaluateServiceAdapter;//评论适配器
	private TextView tv_no_data;
	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Keeps index in the arguments bundle, so onCreate reads it back even when the system
	 * recreates the fragment.
	 */
	public static EvaluateServiceFragment newInstance(int index) {
		EvaluateServiceFragment f = new EvaluateServiceFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		index=bundle !=null ? bundle.getInt("index") : 0;
		
		app=MApplication.getInstance();
		spUtil=app.getmSpUtil();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.i(TAG, "onCreateView");
		// The inflated view is kept across view recreation and detached from any former parent
		// first, because Android will not add a view that still has a parent.
		if(mView==null){
			mView=inflater.inflate(R.layout.fragment_evaluate_service, null);
		}
		
		ViewGroup parent = (ViewGroup)mView.getParent();  
	    if (parent != null) {  
	    	parent.removeView(mView);  
	    }  
		
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent=getView();
		mActivity=getActivity();
		
		tv_no_data=(TextView)mParent.findViewById(R.id.tv_no_data);
		
		L.i(TAG, "index is "+index);
		
		// index maps to type as 0 → 2, 1 → 0, 2 → 1; any other index leaves evluateStatus at its
		// default of 0.
		if(index==0){
			evluateStatus=2;
		}else if(index==1){
			evluateStatus=0;
		}else if(index==2){
			evluateStatus=1;
		}
		
		
		L.i(TAG, "onActivityCreated");
		evaluateServiceList=new ArrayList<HashMap<String, String>>();
		lv_evaluate_service=(PullToRefreshListView)mParent.findViewById(R.id.lv_evaluate_service);
		
		// The adapter starts over the empty list; parseJson later fills the list the adapter hands
		// back from getData.
		evaluateServiceAdapter=new EvaluateServiceAdapter(mActivity, evaluateServiceList);
		lv_evaluate_service.setAdapter(evaluateServiceAdapter);
		//下拉刷新和上拉加载更多
		lv_evaluate_service.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(
						mActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Pull-down restarts at page 1 with refresh set, so parseJson clears the old rows
				// before adding the first page again.
				pageIndex=1;
				// Do work to refresh the list here.
				refresh=true;
				RequestParams params = new RequestParams();
				params.put("userId",spUtil.getUserid());
				params.put("type", String.valueOf(evluateStatus));
				params.put("pageSize", pageSize+"");
				params.put("pageIndex", pageIndex+"");
				params.put("verifyCode", spUtil.getkey());
				getData(params, false);
				
				L.i(TAG, "refresh");
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up appends the next page. For example, after two pages pageIndex becomes 3;
				// if page 3 fails or comes back empty it is stepped back to 2, so the next pull-up
				// asks for 3 again.
				pageIndex+=1;
				refresh=false;
				RequestParams params = new RequestParams();
				params.put("userId",spUtil.getUserid());
				params.put("type", String.valueOf(evluateStatus));
				params.put("pageSize", pageSize+"");
				params.put("pageIndex", pageIndex+"");
				params.put("verifyCode", spUtil.getkey());
				getData(params, false);
			}
		});

		// These labels apply only to the loading layout at the end of the list, the one used by
		// pull-up.
		lv_evaluate_service.getLoadingLayoutProxy(false,true).setPullLabel("上拉加载更多");
		lv_evaluate_service.getLoadingLayoutProxy(false,true).setReleaseLabel("放开以加载");

		//服务评价列表点击评价订单详情
		lv_evaluate_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent=new Intent(mActivity,EvaluateServiceActivity.class);
				// The tapped position is one ahead of evaluateServiceList, hence position-1.
				// Remark content and grade are only passed for rows whose isremark is "1", the
				// same rows for which parseJson stored them.
				intent.putExtra("orderid", evaluateServiceList.get(position-1).get("orderid"));
				intent.putExtra("isremark", evaluateServiceList.get(position-1).get("isremark"));
				if("1".equals(evaluateServiceList.get(position-1).get("isremark"))){
					intent.putExtra("remarkcontent", evaluateServiceList.get(position-1).get("remarkcontent"));
					intent.putExtra("grade", evaluateServiceList.get(position-1).get("grade"));
				}
			
				// Request code 0; onActivityResult reloads the list only when the detail screen
				// returns result code 1.
				startActivityForResult(intent, 0);
			}
		});
		RequestParams params = new RequestParams();
		params.put("userId", spUtil.getUserid());
		params.put("type", String.valueOf(evluateStatus));
		params.put("pageSize", pageSize+"");
		params.put("pageIndex", pageIndex+"");
		params.put("verifyCode", spUtil.getkey());
		// refresh is set and the spinner shown, so the first load behaves like a pull-down.
		refresh=true;
		lv_evaluate_service.setRefreshing();
		L.i(TAG, "onActivityCreated is refreshing ");
		getData(params, false);
	}
	
	/*
	 * 联网获取服务评价列表
	 */
	private void getData(RequestParams params, Boolean byNet) {
		// Every load uses the same remark-list URL; paging and type travel in the caller's params.
		String urlStr = URLManage.UserRemarkList();
		getDataByHttp(urlStr, params);
	}
	
	/*
	 * 请求服务评价列表，成功后解析数据
	 */
	private void getDataByHttp(String urlString, RequestParams params) {
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray response) {

			}
			
			@Override
			public void onFailure(Throwable error) {
				// On a request failure the counter is stepped back so the failed page is requested
				// again; page 1 is kept as is.
				if (pageIndex > 1) {
					pageIndex -= 1;
				}
				L.e("exception", " onFailure" + error.toString());
				lv_evaluate_service.onRefreshComplete();
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", "" + json.toString());
				String jsonStr = json.toString();
				parseJson(jsonStr);
			}
		});
	}
	
	/*
	 * 解析服务评价列表
	 */
	private void parseJson(String josnStr) {
		try {
			// Takes the list from the adapter before editing it, so added rows go into the list
			// the adapter reports.
			evaluateServiceList = evaluateServiceAdapter.getData();
			JSONObject json = new JSONObject(josnStr);
			// getInt throws when resultcode is absent or not a number, which falls into the catch
			// below.
			int resultcode = json.getInt("resultcode");
			if (resultcode == 0) {
				List<EvaluateServiceEntity> list = JsonUtil.getEvaluateServices(json.optJSONArray("data"));
				L.i(TAG, "size is "+list.size());
				L.i(TAG, "refresh is "+refresh);
				// 如果刷新的话，先清除列表
				if (refresh && evaluateServiceList!=null) {
					L.i(TAG, "orderlist is clear");
					evaluateServiceList.clear();
				}
				if (list.size() != 0) {
					// A short page, for example 4 rows when pageSize is 10, ends the loading
					// indicator before the rows are added.
					if (list.size() < pageSize) {
						lv_evaluate_service.onRefreshComplete();
					}
					for (int i = 0; i < list.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						EvaluateServiceEntity evaluateService=list.get(i);
						L.i(TAG, evaluateService.toString());
						map.put("isremark", evaluateService.getIsRemark());//该订单是否评价:1已评价
						map.put("orderid", evaluateService.getOrderid());//订单号
						map.put("departuretime", evaluateService.getDeparturetime()+"");//出发时间
						map.put("startaddress", evaluateService.getStartaddress());//起始地点
						//已评价的，保存评价的内容和评价的等级
						if("1".equals(evaluateService.getIsRemark())){
							map.put("remarkcontent", evaluateService.getRemarkContent());//评价内容
							map.put("grade", evaluateService.getGrade());//评价等级
						}
						evaluateServiceList.add(map);
					}
					L.i(TAG, "index is "+index+"\norderList is "+evaluateServiceList.toString());
					evaluateServiceAdapter.notifyDataSetChanged();
					L.i(TAG, "orderList size is "+evaluateServiceList.size());
					lv_evaluate_service.onRefreshComplete();
				} else {
					// An empty page is treated as the end of the data; the counter is stepped back
					// so a later pull-up asks for the same page number again.
					if (pageIndex > 1) {
						pageIndex -= 1;
					}
					evaluateServiceAdapter.notifyDataSetChanged();
					lv_evaluate_service.onRefreshComplete();
				}
				
				// After every response with resultcode 0, the no-data text follows the final list
				// size.
				if(evaluateServiceList.size()<=0){
					tv_no_data.setVisibility(View.VISIBLE);
				}else{
					tv_no_data.setVisibility(View.GONE);
				}
				
			} else {
				// A non-zero resultcode shows the server's msg and leaves the rows unchanged.
				String msg = json.optString("msg");
				T.showShort(getActivity(), msg);
				lv_evaluate_service.onRefreshComplete();
			}
		} catch (Exception e) {
			// Parse errors are logged, the page counter is stepped back and the refresh is completed.
			L.e(TAG, e.toString());
			if (pageIndex > 1) {
				pageIndex -= 1;
			}
			lv_evaluate_service.onRefreshComplete();
		}
	}
	
	//对评价回来的返回值作处理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the detail screen triggers a reload from page 1 with refresh set, as
		// a pull-down does, so the cleared list is refilled from its first page.
		if(resultCode==1){
			//用户在列表页点击了某项并进行了评价，返回后列表内容变化，联网重新请求
			pageIndex=1;
			RequestParams params = new RequestParams();
			params.put("userId",spUtil.getUserid());
			params.put("type", String.valueOf(evluateStatus));
			params.put("pageSize", pageSize+"");
			params.put("pageIndex", pageIndex+"");
			params.put("verifyCode", spUtil.getkey());
			refresh=true;
			getData(params, false);
		}
	}
}
