/*
 * Lists article titles fetched from the server. When one is tapped, it asks the hosting
 * ServiceFeatureFragmentActivity to show the matching ServiceFeatureFragment. onCreateView
 * inflates the list layout, onActivityCreated starts the request and binds an adapter over
 * arrayList, and the success callback fills that list with title and id maps. getTheFirstTitle and
 * getTheFirstId expose the first entry once it has arrived.
 */
package cn.zenbebex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.more.ServiceFeatureFragmentActivity;
import cn.zenbebex.android.adapter.MenuArticleAdapter;
import cn.zenbebex.android.bean.ArticleListBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener{
	private View view;
	private List<String> list;
	private MenuArticleAdapter adapter;
	private ArrayList<HashMap<String, String>> arrayList=null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView listView = (ListView)view.findViewById(R.id.list_view);
		String url = URLManage.GetAriticalList();
		// The request starts before arrayList and the adapter exist. Its callback is delivered
		// later through the main looper, after this method returns, so both are set by then.
		getDataByHttp(url);
		arrayList = new ArrayList<HashMap<String,String>>();
		adapter = new MenuArticleAdapter(getActivity(), arrayList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	
	
	private void getDataByHttp(String urlString) {
		HttpUtil.get(urlString, new JsonHttpResponseHandler() {


			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if(statusCode==0){
					T.showShort(getActivity(), R.string.http_failure);
				}else{
					T.showShort(getActivity(), R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", "" + json.toString());
				Gson gson = new Gson();
				ArticleListBean list = gson.fromJson(json.toString(), ArticleListBean.class);
				// Each article becomes a map with its title under "type" and its numeric ID, as a
				// string, under "id"; onItemClick and the getters read these keys.
				if(list.resultcode==0){
					for (ArticleListBean.Data data : list.data) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", data.title);
						map.put("id", String.valueOf(data.ID));
						arrayList.add(map);
					}
					adapter.notifyDataSetChanged();
				}else{
					// A non-zero resultcode adds no rows and shows the server-failure text.
					T.showShort(getActivity(), R.string.server_failure);
				}
			}
		});
	}
	
	/**
	 * Returns null until at least one article has loaded; getTheFirstId below works the same way.
	 */
	public String getTheFirstTitle(){
		String title = null;
		if(arrayList!=null&&arrayList.size()>0){
			title = arrayList.get(0).get("type");
		}
		return title;
	}
	public String getTheFirstId(){
		String id = null;
		if(arrayList!=null&&arrayList.size()>0){
			id = arrayList.get(0).get("id");
		}
		return id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.list_view, null);
		return view;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The tapped row's id and title are passed to ServiceFeatureFragment.newInstance.
		Fragment f = ServiceFeatureFragment.newInstance(arrayList.get(position).get("id"),arrayList.get(position).get("type"));
		switchFragment(f);
	}
	private void switchFragment(Fragment f){
		// Does nothing unless the host activity is a ServiceFeatureFragmentActivity.
		if(f!=null && getActivity() instanceof ServiceFeatureFragmentActivity){
			((ServiceFeatureFragmentActivity)getActivity()).switchFragment(f);
		}
	}
	

}
