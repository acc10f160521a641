/*
 * Shows the chat or notice messages for one order, or a single notice passed in by the launching
 * screen. initView picks the mode from the "msg" extra. In order mode it first shows any cached
 * server reply, then fetches a fresh one. Every successful reply is cached and parsed into
 * msgList, which MessageAdapter renders. Pull-down and pull-up both fetch the whole list again.
 */
package cn.zenbebex.android.activity.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.adapter.MessageAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.ChatMsgBean;
import cn.zenbebex.android.bean.DataCacheBean;
import cn.zenbebex.android.db.DataCacheDB;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.util.TimeUtil;
import cn.zenbebex.android.view.TitleView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChattingRecordsActivity extends Activity{
	TitleView mTitle;
	MessageAdapter messageAdapter;
	String orderid;
	String jobNum;
	LinkedList<ChatMsgBean> msgList = new LinkedList<ChatMsgBean>();
	/**
	 * True when the activity was started with a "msg" extra; in that mode no order is loaded and
	 * no refresh listeners are attached.
	 */
	private boolean flag = false;
	private String msg = null;
	PullToRefreshListView msg_listView;
	private MApplication app;
	DataCacheDB cacheDB;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting_records);
		initView();
	}

	private void initView() {
		app = MApplication.getInstance();
		cacheDB = app.getDataCacheDB();
		if(this.getIntent().hasExtra("msg")){
			flag  = true;
			msg = this.getIntent().getStringExtra("msg");
		}
		mTitle=(TitleView) findViewById(R.id.titleview);
		mTitle.setTitle("通知");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		
		// orderid and jobNum are read only in order mode; in notice mode they stay null and are
		// handed to the adapter as null.
		if(!flag){
			orderid = getIntent().getStringExtra("orderid");
			jobNum= getIntent().getStringExtra("jobNum");

		}
		msg_listView = (PullToRefreshListView) findViewById(R.id.msg_listView);
		//设置下拉刷新文本
		if(!flag){
			// getLoadingLayoutProxy(false, true) selects the bottom (pull-up) loading layout, so
			// these labels apply only to pulling up.
			msg_listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
			msg_listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
			msg_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {		
					// Stamps the pull-down header with the time of this refresh before fetching.
					String label = DateUtils.formatDateTime(ChattingRecordsActivity.this, System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					getData(orderid,true);		
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-up sends the same request as pull-down, with no paging parameter, so it
					// reloads the full list rather than appending.
					getData(orderid, true);					
				}
				
			});
		}

		// The adapter keeps a reference to msgList, so every later add or clear must be followed
		// by notifyDataSetChanged to show up.
		messageAdapter = new MessageAdapter(orderid, jobNum,this, msgList);
		msg_listView.setAdapter(messageAdapter);
		if (msgList.size() > 0) {
		}
	if(!flag){
		getData(orderid,false);
	}else{
		// Notice mode builds one local message from the "msg" extra, using content type "3", start
		// type "1" and the current time.
		ChatMsgBean msgBean=new ChatMsgBean();
		msgBean.setContenttype("3");
		msgBean.setImgurl("");
		msgBean.setMsg(msg);
		msgBean.setName("");
		msgBean.setStarttype("1");
		msgBean.setUserimg("");
		msgBean.setUsername("");
		msgBean.setDatetime(TimeUtil.getCurrentTime(null));
		msgList.add(msgBean);
		messageAdapter.notifyDataSetChanged();
	}
		
	}

	/**
	 * Cache and network share one key, the URL plus params.toString(); onSuccess saves under the
	 * same key. With byHttp false, the cached reply is shown at once and the network request still
	 * follows.
	 */
	void getData(String orderid,boolean byHttp)
	{
		String urlString=URLManage.GetOrderChat();
		RequestParams params=new RequestParams();
		params.put("orderid", orderid);
		if(!byHttp)
		{
			DataCacheBean cacheBean=null;
			cacheBean=cacheDB.getDataCahe(urlString, params.toString());
			if(cacheBean!=null&&cacheBean.getDatastr()!=null)
				parseJson(cacheBean.getDatastr());
		}
		getDataByHttp(urlString, params);
	}
	void getDataByHttp(final String urlString,final RequestParams params)
	{
		HttpUtil.get(urlString, params,new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				// The refresh indicator is stopped on failure as well as on success, so a pull
				// never keeps spinning.
				msg_listView.onRefreshComplete();
				// A status code of 0 is reported with the http_failure string; any other code is
				// reported with server_failure.
				if(statusCode==0)
					T.showShort(getApplicationContext(), R.string.http_failure);
				else {
					T.showShort(getApplicationContext(), R.string.server_failure);
				}

			}

			@Override
			public void onSuccess(org.json.JSONObject json) {
				msg_listView.onRefreshComplete();
				L.i("json", json.toString()+"");
				String jsonStr =json.toString();
				cacheDB.saveDataCache(urlString,params.toString(),jsonStr);
				parseJson(jsonStr);
			}
			
		});
	}
	
	/**
	 * A missing resultcode defaults to 0 and counts as success. Because the opt getters do not
	 * throw, only malformed JSON reaches the catch, which happens before the clear and leaves the
	 * list unchanged. A valid reply replaces the list rather than appending to it. If "data" is
	 * not an array, the server's "msg" is shown and the list stays empty.
	 */
	void parseJson(String josnStr)
	{
		try {
			JSONObject json =new JSONObject(josnStr);
			int resultcode=json.optInt("resultcode",0);
			if(resultcode==0)
			{
				
				msgList.clear();
				messageAdapter.notifyDataSetChanged();
				JSONArray dataJa=json.optJSONArray("data");
				if(dataJa == null){
					String msg=json.optString("msg","");
					T.showShort(getApplicationContext(),msg );
					return;
				}
				for(int i=0;i<dataJa.length();i++)
				{
					JSONObject jo=dataJa.optJSONObject(i);
					// Entries that are not JSON objects are skipped.
					if(jo!=null){
						ChatMsgBean msgBean=new ChatMsgBean();
						msgBean.setContenttype(jo.optString("contenttype",""));			
						msgBean.setImgurl(jo.optString("imgurl","").trim());
						msgBean.setMsg(jo.optString("msg",""));
						msgBean.setName(jo.optString("name",""));
						msgBean.setStarttype(jo.optString("starttype",""));
						msgBean.setUserimg(jo.optString("userimg",""));
						msgBean.setUsername(jo.optString("username",""));
						// The time is cut at the last dot, and every 'T' is replaced by a space.
						// For example, "yyyy-MM-ddTHH:mm:ss.SSS" becomes "yyyy-MM-dd HH:mm:ss". A
						// string with no dot, or with a dot only at index 0, is not cut.
						String msgtime=jo.optString("msgtime");
						if(msgtime.lastIndexOf('.')>0){
							msgtime = msgtime.substring(0, msgtime.lastIndexOf('.'));
						}
						msgtime = msgtime.replace('T', ' ');
						msgBean.setDatetime(msgtime);
					    // The head image is written for each message, so after the loop the stored
					    // value is the last message's userimg.
					    app.getmSpUtil().setHeadImg(msgBean.getUserimg());
						msgList.add(msgBean);
					}
					messageAdapter.notifyDataSetChanged();
					if (msgList.size() > 0) {
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
