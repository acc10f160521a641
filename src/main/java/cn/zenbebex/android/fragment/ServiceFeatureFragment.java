/*
 * Shows one article's HTML body, with its title, in a fragment. When both an id and a title arrive
 * as arguments, it requests that article's detail directly; otherwise it first fetches the article
 * list, takes the first entry's title and ID, and then requests that article's detail. Both
 * requests share one loading dialog. The argument values read in onCreate decide which path
 * initView takes.
 */
package cn.zenbebex.android.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.more.ServiceFeatureFragmentActivity;
import cn.zenbebex.android.bean.ArticleBean;
import cn.zenbebex.android.bean.ArticleListBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ServiceFeatureFragment extends Fragment{
	private View mParent;
	private View mView;
	private FragmentActivity mActivity;
	private ImageButton ib_menu;
	private TextView title_text,tv_data;
	private Dialog mDialog;
	String id,title;

	/**
	 * The id and title are stored in the argument bundle, where onCreate reads them back.
	 */
	public static ServiceFeatureFragment newInstance(String id,String title) {
		ServiceFeatureFragment f = new ServiceFeatureFragment();

		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("title", title);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so getView() returns the inflated layout, and after
		// onCreate, so id and title are already set.
		mParent = getView();
		mActivity = getActivity();
		initView();
	}

	private void initView() {
		ib_menu = (ImageButton)mParent.findViewById(R.id.ib_menu);
		ib_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		title_text = (TextView)mParent.findViewById(R.id.title_text);
		tv_data = (TextView)mParent.findViewById(R.id.tv_data);
		mDialog = DialogUtil.getLoadingDialog(mActivity);
		// Both values must be non-empty to skip the list request; a missing bundle gives "" for
		// each and falls to the else branch.
		if(!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(id)){
			title_text.setText(title);
			getData();
		}else {
			String url = URLManage.GetAriticalList();
			getDataByHttp(url);
		}
	}


	private void getDataByHttp(String urlString) {
		if(mDialog != null){
			mDialog.show();
		}
		HttpUtil.get(urlString, new JsonHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog != null){
					mDialog.dismiss();
				}
				// A status of 0 is reported as a connection failure; any other status is reported
				// as a server failure.
				if(statusCode == 0){
					T.showShort(getActivity(), R.string.http_failure);
				}else {
					T.showShort(getActivity(), R.string.server_failure);
				}
			}

			public void onSuccess(JSONObject json) {
				L.i("json", ""+json.toString());
				if(mDialog != null){
					mDialog.dismiss();
				}
				Gson gson = new Gson();
				ArticleListBean list = gson.fromJson(json.toString(),
						ArticleListBean.class);
				// Success needs resultcode 0 and at least one entry; only the first entry is used,
				// so a two-item list shows just item 0.
				if (list.resultcode == 0&&list.data.size()>0) {
					ArticleListBean.Data data = list.data.get(0);
					title_text.setText(data.title);
					// The field is overwritten so that getData sends this entry's ID as its "Id"
					// parameter.
					id = String.valueOf(data.ID);
					getData();
				}else{
					T.showShort(getActivity(), R.string.server_failure);
				}
			}
		});
	}

	private void getData() {
		// The dialog is shown only if it is not already visible, so calling this method while the
		// dialog is up does not show it a second time.
		if(mDialog != null && !mDialog.isShowing()){
			mDialog.show();
		}
		String url = URLManage.GetAriticalDetail();
		RequestParams params = new RequestParams();
		params.put("Id",id);
		HttpUtil.get(url,params, new JsonHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog != null){
					mDialog.dismiss();
				}
				if(statusCode == 0){
					T.showShort(getActivity(), R.string.http_failure);
				}else {
					T.showShort(getActivity(), R.string.server_failure);
				}
			}

			public void onSuccess(JSONObject json) {
				L.i("json", ""+json.toString());
				if(mDialog != null){
					mDialog.dismiss();
				}
				Gson gson = new Gson();
				ArticleBean article = gson.fromJson(json.toString(),
						ArticleBean.class);
				if (article.resultcode == 0) {
					// The contents field is HTML, so it is converted into styled text before
					// display.
					tv_data.setText(Html.fromHtml(article.data.contents));
				} else {
					T.showShort(getActivity(), R.string.server_failure);
				}
			}
		});
	}

	private void showMenu() {
		// The tap is forwarded only when the host is that activity; under any other host the menu
		// button does nothing.
		if (getActivity() instanceof ServiceFeatureFragmentActivity) {
			((ServiceFeatureFragmentActivity) getActivity()).showMenu();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments, both fields fall back to the empty string.
		id = bundle!=null?bundle.getString("id"):"";
		title = bundle!=null?bundle.getString("title"):"";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls and detached from any earlier parent, because a
		// view that still has a parent cannot be added to a new container.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_service_feature, null);
		}
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

}
