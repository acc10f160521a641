/*
 * Lists the user's saved invoice entries and lets them add, edit or swipe-delete one. Each time
 * the screen resumes, getData fetches the list with type 0. That rebuilds invoiceBeans and
 * switches between the list, an empty message and a swipe guide. A confirmed delete calls getData
 * with type 1, and on success that issues a fresh type 0 request, so the list is always reloaded
 * from the server rather than patched locally. The Adapter reads invoiceBeans directly, and the
 * guide stays visible until the first swipe is recorded in preferences.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.zuche.AddInvoiceActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.InvoiceBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceManageActivity extends Activity {
	
	private SwipeMenuListView listview;
	/**
	 * Null until the first successful list response. Each reload replaces it with a new list
	 * instead of mutating it.
	 */
	private ArrayList<InvoiceBean> invoiceBeans;
	private Adapter adapter;
	/**
	 * Shown once in onCreate and dismissed by whichever response arrives first; later reloads do
	 * not show it again.
	 */
	private Dialog mDialog;
	MApplication app;
	SharePreferenceUtil spUtil;
	
	private TextView msg_tv;
	private LinearLayout ll_guide;
	private ShimmerTextView stv_guide;
	/**
	 * Created the first time the guide is shown and reused afterwards. It is cancelled on swipe,
	 * on an empty list and in onDestroy.
	 */
	Shimmer shimmer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_manage);
		
		findView();
		// Shown before any request exists; the first request is sent from onResume, which runs
		// after onCreate.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
	}
	
	void findView() {
		TitleView mTitle=(TitleView)findViewById(R.id.title);
		mTitle.setTitle(R.string.invoice_manage);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitle.setRightButton("添加发票", new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				Intent intent=new Intent(getApplicationContext(), AddInvoiceActivity.class);
				// A value of 1 marks a new entry, unlike the 0 sent along with an existing bean
				// when a row is clicked.
				intent.putExtra("isFromListView",1);
				
				
				startActivity(intent);
			}
		});
		
		ll_guide=( LinearLayout)findViewById(R.id.ll_guide);
		stv_guide=(ShimmerTextView)findViewById(R.id.stv_guide);
		msg_tv=(TextView)findViewById(R.id.msg_tv);
		listview=(SwipeMenuListView)findViewById(R.id.listview);
		
		adapter=new Adapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),AddInvoiceActivity.class);
				Bundle bundle = new Bundle();
				// Position indexes invoiceBeans directly, because the adapter shows that list in
				// the same order with no extra rows.
				bundle.putSerializable("invoice", invoiceBeans.get(position));
				intent.putExtras(bundle);
				intent.putExtra("isFromListView", 0);
				startActivity(intent);
			}
		});
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// Red delete background with a 70dp width, converted to pixels for this screen's
				// density by MUtil.dip2px.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
				deleteItem.setWidth(MUtil.dip2px(InvoiceManageActivity.this, 70));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		listview.setMenuCreator(creator);
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu,int index) {
				// Index 0 is the only item the creator adds, the delete button.
				switch (index) {
				case 0:
					DialogUtil.getTipsDialog(InvoiceManageActivity.this, "提示", "是否确认删除?", new DialogUtil.OnClickButtonListener() {
							@Override
							public void ok(Bundle bundle) {
								RequestParams params = new RequestParams();
								params.put("userId", app.getmSpUtil().getUserid());
								params.put("verifyCode",app.getmSpUtil().getkey());
								// The id is appended to "" to turn the int into a string. The bean
								// is looked up at confirm time, using the captured row position.
								params.put("invoiceId",invoiceBeans.get(position).getId()+"");
								// Type 1 sends the response to the delete branch, which reloads
								// the list on success.
								getData(URLManage.InvoiceDel(), params, 1);
							}

							@Override
							public void cancel() {
								
							}
					}).show();
					break;
				}
			}
		});
		
		listview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			
			@Override
			public void onSwipeStart(int position) {
				// The first swipe stores the guide as seen, so every later load keeps ll_guide
				// hidden through the check in the type 0 branch.
				spUtil.setGuideSlideLeftInvoiceInfo(true);
				if(shimmer!=null&&shimmer.isAnimating()){
					shimmer.cancel();
				}
				ll_guide.setVisibility(View.GONE);
			}
			
			@Override
			public void onSwipeEnd(int position) {
				
			}
		});
	}
	
	/**
	 * Sends a GET to urlString. The type chooses how a success is handled: 0 is a list load and 1
	 * is a delete.
	 */
	void getData(String urlString, RequestParams params, final int type) {
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog!=null)mDialog.dismiss();
				// A status of 0 selects the http_failure message and any other status selects
				// server_failure.
				if(statusCode==0)T.showShort(getApplicationContext(), R.string.http_failure);
				else T.showShort(getApplicationContext(), R.string.server_failure);
				// Every failure, including a failed delete, closes the screen.
				finish();
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if(mDialog!=null)mDialog.dismiss();
				try {
					// A resultcode of 0 counts as success. If the key is missing, getInt throws
					// into the catch below and nothing changes on screen.
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						switch (type) {
						case 0:
							invoiceBeans = new ArrayList<InvoiceBean>();
							InvoiceBean invoiceBean = null;
							JSONArray jsonArr = json.getJSONArray("data");
							JSONObject jo = null;
							for (int i = 0; i < jsonArr.length(); i++) {
								jo = jsonArr.getJSONObject(i);
								invoiceBean = new InvoiceBean();
								// optString gives "" and optInt gives 0 for a missing key, so
								// incomplete entries are still added.
								invoiceBean.setCompAccount(jo.optString("CompAccount"));
								invoiceBean.setCompAdd(jo.optString("CompAdd"));
								invoiceBean.setCompBank(jo.optString("CompBank"));
								invoiceBean.setCompTel(jo.optString("CompTel"));
								invoiceBean.setId(jo.optInt("Id"));
								invoiceBean.setInvoiceAdress(jo.optString("InvoiceAdress"));
								invoiceBean.setInvoiceClassStr(jo.optString("InvoiceClassStr"));
								invoiceBean.setInvoiceHead(jo.optString("InvoiceHead"));
								invoiceBean.setInvoiceType(jo.optInt("InvoiceType"));
								invoiceBean.setInvoiceTypeStr(jo.optString("InvoiceTypeStr"));
								invoiceBean.setInvoiceZipCode(jo.optString("InvoiceZipCode"));
								invoiceBean.setTaxpayerID(jo.optString("TaxpayerID"));
								invoiceBean.setUserId(jo.optInt("UserId"));
								invoiceBean.setInvoiceClass(jo.optInt("invoiceClass"));
								invoiceBeans.add(invoiceBean);
							}
							// There are three outcomes: a non-empty list with the guide not yet
							// seen shows the list plus the shimmering guide; a non-empty list with
							// the guide seen shows only the list; an empty list shows only msg_tv.
							if(invoiceBeans.size()>0){
								if(!spUtil.getGuideSlideLeftInvoiceInfo()){
									ll_guide.setVisibility(View.VISIBLE);
									// onResume reloads on every return, so a running shimmer is
									// left alone and a stopped one is restarted.
									if(shimmer==null){
										shimmer = new Shimmer();
										shimmer.start(stv_guide);
										shimmer.setDirection(1);
										L.i("debug", "isstart");
									}else if(!shimmer.isAnimating()){
										shimmer.start(stv_guide);
									}
								}else{
									if(shimmer!=null&&shimmer.isAnimating()){
										shimmer.cancel();
									}
									ll_guide.setVisibility(View.GONE);
								}
								msg_tv.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
							}else{
								if(shimmer!=null&&shimmer.isAnimating()){
									shimmer.cancel();
								}
								ll_guide.setVisibility(View.GONE);
								msg_tv.setVisibility(View.VISIBLE);
								listview.setVisibility(View.GONE);
							}
							// Needed after invoiceBeans is swapped, or the ListView keeps the old
							// count and rows.
							adapter.notifyDataSetChanged();
							break;
						case 1:
							// Instead of removing the row locally, the list is fetched again so it
							// matches the server.
							Toast.makeText(InvoiceManageActivity.this, "刪除成功",Toast.LENGTH_SHORT).show();
							String url = URLManage.GetInvoiceList();
							RequestParams params = new RequestParams();
							params.put("userId", app.getmSpUtil().getUserid());
							params.put("verifyCode", app.getmSpUtil().getkey());
							getData(url, params, 0);
							break;
						}
					} else {
						switch (type) {
						case 0:
							msg_tv.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							// A failed list load replaces the list with this message.
							msg_tv.setText("获取失败");
							break;
						case 1:
							// A failed delete shows the server's message. If msg is missing,
							// getString throws into the catch.
							T.showShort(InvoiceManageActivity.this, json.getString("msg"));
						}
						
					}
				} catch (Exception e) {
					// Exceptions are only logged; the dialog was already dismissed before the try.
					L.e(e.toString());
				}
			}
		});
	}
	
	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 while invoiceBeans is null, so the list shows empty before the first load.
			return invoiceBeans!=null?invoiceBeans.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; the click handler reads invoiceBeans
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=convertView;
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view. The holder keeps both
			// TextViews on the row's tag so recycled rows skip findViewById.
			if (convertView==null) {
				view = getLayoutInflater().inflate(R.layout.item_invoice_list, parent,false);
				holder = new ViewHolder();
				holder.taitou = (TextView) view.findViewById(R.id.taitou);
				holder.dizhi = (TextView) view.findViewById(R.id.dizhi);
				view.setTag(holder);
			}else {
				holder=(ViewHolder)view.getTag();
			}
			InvoiceBean invoice = invoiceBeans.get(position);
			holder.taitou.setText(invoice.getInvoiceHead());
			holder.dizhi.setText(invoice.getInvoiceAdress());
			return view;
		}
		
		private class ViewHolder {
			public TextView taitou;
			public TextView dizhi;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so entries added or edited in AddInvoiceActivity
		// appear without extra wiring.
		String urlString = URLManage.GetInvoiceList();
		RequestParams params = new RequestParams();
		params.put("userId",app.getmSpUtil().getUserid());
		params.put("verifyCode",app.getmSpUtil().getkey());
		getData(urlString, params, 0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The animation and the dialog are stopped so they do not outlive the window.
		if(shimmer!=null&&shimmer.isAnimating()){
			shimmer.cancel();
		}
		if(mDialog!=null&&mDialog.isShowing())mDialog.dismiss();
		mDialog = null;
	}
}
