/*
 * Shows the user's saved withdrawal bank cards, reloading them from the server each time the
 * screen resumes. getData first renders any cached response for the same request, then fetches a
 * fresh one through getDataByHttp, and parseJson fills the shared list that the inner Adapter
 * displays. Tapping a row either returns that card to the caller (choice mode) or opens
 * AddCardActivity to edit it. Swiping a row reveals a delete button, which asks for confirmation,
 * sends a delete request and reloads the list. parseJson also shows a shimmering swipe hint until
 * the user's first swipe, which is remembered in preferences.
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
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.DataCacheBean;
import cn.zenbebex.android.db.DataCacheDB;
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
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawCashCardActivity extends Activity{
	private TextView tv_no_data; //没有提现卡
	private SwipeMenuListView listView;
	/**
	 * Set once from the "choice" intent extra and read at tap time to decide between returning a
	 * card and opening the edit screen.
	 */
	private boolean choice = false; // 是否是选择状态 true 选择页面 ,false 非选择页面
	private ArrayList<Map<String,String>> arrayList;
	private Adapter listAdapter;
	protected static final int ADD_SUCCESS = 3; //添加银行卡回调
	/**
	 * Result code passed to setResult when a card is picked, so the calling screen can tell a
	 * selection from a plain back press.
	 */
	protected static final int CHOICE_SUCCESS = 6; //选择银行卡
	DataCacheDB cacheDB;
	MApplication app;
	SharePreferenceUtil spUtil;
	Dialog mDialog;
	Shimmer shimmer;
	
	// 引导视图
	private LinearLayout ll_guide;
	private ShimmerTextView stv_guide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash_card);
		// Defaults to false, so opening the screen without the extra gives the edit behaviour.
		choice = getIntent().getBooleanExtra("choice", false);
		initView();
	}
	
	private void initView() {
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		cacheDB = app.getDataCacheDB();
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.withdraw_cash_card);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitle.setRightButton("添加", new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				Intent intent = new Intent(WithdrawCashCardActivity.this,AddCardActivity.class);
				// Flag "0" opens AddCardActivity for a new card, while row taps pass "1" with the
				// card's fields. On return, onResume reloads the list.
				intent.putExtra("flag", "0");
				startActivityForResult(intent, 0);
			}
		});
		
		ll_guide = (LinearLayout) findViewById(R.id.ll_guide);
        stv_guide = (ShimmerTextView) findViewById(R.id.stv_guide);
        
        // The adapter holds this same list instance, and parseJson clears and refills it in place,
        // so click positions index the rows shown.
        arrayList = new ArrayList<Map<String,String>>();
		listAdapter = new Adapter(arrayList);
		listView = (SwipeMenuListView) findViewById(R.id.lv_passenger);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position <= arrayList.size()){
					String name = arrayList.get(position).get("name");
					String bankname = arrayList.get(position).get("bankname");
					String cardnum = arrayList.get(position).get("cardnum");
					
					if(choice){
						Intent intent = new Intent();
						intent.putExtra("bankname", bankname);
						intent.putExtra("cardnum", cardnum);
						intent.putExtra("name", name);
						// Hands back name, bank name and card number under the same keys used to
						// build each row map.
						setResult(CHOICE_SUCCESS, intent);
						finish();
					}else{
						String cardId = arrayList.get(position).get("id");
						String bankid = arrayList.get(position).get("bankid");
						Intent intent = new Intent(WithdrawCashCardActivity.this,AddCardActivity.class);
						intent.putExtra("flag", "1");
						intent.putExtra("bankname", bankname);
						intent.putExtra("name", name);
						intent.putExtra("cardnum", cardnum);
						intent.putExtra("id", cardId);
						intent.putExtra("bankid", bankid);
						// Passes the card's server "id" and "bankid" along with its display fields
						// so the edit screen can address the existing card.
						startActivityForResult(intent, 0);
					}
					
				}
			}
		});

		// create the swipe menu
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(MUtil.dip2px(WithdrawCashCardActivity.this, 70));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		// listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				// The creator adds a single item, so index 0 is the delete button.
				switch (index) {
				case 0:
					// delete
					final String cardnum = arrayList.get(position).get("cardnum");
					// The prompt shows the bank name and only the last four digits; for
					// "6222001234" it shows "1234".
					Dialog dialog = DialogUtil.getTipsDialog(WithdrawCashCardActivity.this,"提示", "是否确认删除"+arrayList.get(position).get("bankname")+"尾号("+cardnum.substring(cardnum.length()-4, cardnum.length())+")?", new DialogUtil.OnClickButtonListener() {
						
						@Override
						public void ok(Bundle data) {
							RequestParams params = new RequestParams();
							params.put("userid", app.getmSpUtil().getUserid());
							params.put("checkcode", app.getmSpUtil().getkey());
							params.put("ubid", arrayList.get(position).get("id"));
							String urlStr = URLManage.DelUserBank();
							// Type 0 routes the reply to parseJson's delete branch, which on
							// success shows a toast and calls getData to reload.
							getDataByHttp(urlStr, params,0);
						}
						
						@Override
						public void cancel() {
						}
					});
					dialog.show();
					break;
				default:
					break;
				}
			}
		});

		// left and right swipe listener
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// Recording the first swipe makes every later parseJson hide the guide instead of
				// showing it.
				spUtil.setGuideSlideLeftMyCard(true);
		        if(shimmer != null && shimmer.isAnimating()){
		        	shimmer.cancel();
		        }
		        ll_guide.setVisibility(View.GONE);
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return, including from AddCardActivity, so added, edited
		// or deleted cards appear without extra result handling.
		getData();
	}
	
	/**
	 * The loading dialog is shown before the cache is read. Parsing cached data dismisses it, so
	 * cached rows appear while the network request is still running.
	 */
	void getData(){
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String urlStr = URLManage.GetUserBank();
		RequestParams params = new RequestParams();
		params.put("userid", app.getmSpUtil().getUserid());
		params.put("checkcode", app.getmSpUtil().getkey());
		// The cache key is the URL plus the params string, the same pair saveDataCache uses in
		// getDataByHttp.
		DataCacheBean cacheBean = cacheDB.getDataCahe(urlStr, params.toString());
		if(cacheBean != null && cacheBean.getDatastr() != null){
			parseJson(cacheBean.getDatastr(),1);
		}
		getDataByHttp(urlStr, params,1);
	}
	
	void getDataByHttp(final String urlString,final RequestParams params,final int type){
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody,e);
				if(mDialog != null){
					mDialog.dismiss();
				}
				// A status of 0 means no response arrived at all, so it gets the
				// connection-failure message. Any HTTP status gets the server-failure message.
				if(statusCode==0){//statusCode  0: 连接服务器失败//404：未找到网页
					T.showShort(WithdrawCashCardActivity.this.getApplicationContext(), R.string.http_failure);
				}else{
					T.showShort(WithdrawCashCardActivity.this.getApplicationContext(), R.string.server_failure);
				}
					
			}

			@Override
			public void onSuccess( JSONObject json) {
				L.i("json", "" + json.toString());
				if(mDialog != null){
					mDialog.dismiss();
				}
				
				String jsonStr = json.toString();
				// Only list replies (type 1) are cached. Delete replies are parsed as type 0 and
				// never stored.
				if (type==1) {
					cacheDB.saveDataCache(urlString, params.toString(), jsonStr);
					parseJson(jsonStr,1);
				}else{
					parseJson(jsonStr,0);
				}
			}
		});
	}
	
	/**
	 * resultcode 0 means success. Type 1 rebuilds the list and type 0 reports a delete. A parse
	 * error is printed; for type 1 the failure text is shown in place of the list.
	 */
	void parseJson(String josnStr,int type){
		// Also dismisses the dialog for cached data, which is parsed before any network reply.
		if(mDialog != null){
			mDialog.dismiss();
		}
		try {
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			if (resultcode == 0) {
				if(type==1){
					if (arrayList != null) {
						// Cleared in place rather than replaced, because the adapter and click
						// listeners keep this same instance.
						arrayList.clear();
					}
					JSONArray cards = json.getJSONArray("data");
					if (cards != null && cards.length() > 0) {
						for(int i=0;i<cards.length();i++){
							JSONObject jo = (JSONObject) cards.opt(i);
							if (jo != null) {
								// These keys are the ones read by the adapter, the row-tap handler
								// and the delete dialog.
								Map<String,String> map = new HashMap<String,String>();
								map.put("name", jo.optString("realName"));
								map.put("bankname", jo.optString("bankName"));
								map.put("cardnum", jo.optString("cardNumber"));
								map.put("id", jo.optString("Id"));
								map.put("bankid", jo.optString("bankId"));
								arrayList.add(map);
							}
						}
					}
					
					if(arrayList.size()>0){
			            //显示引导信息，标识用户是否向左滑动
						if(!spUtil.getGuideSlideLeftMyCard()){
							ll_guide.setVisibility(View.VISIBLE);
				            // The Shimmer is created once and reused. Later loads restart it only
				            // when it is not already animating.
				            if(shimmer == null){
				                shimmer = new Shimmer();
				                shimmer.start(stv_guide);
				                shimmer.setDirection(Shimmer.ANIMATION_DIRECTION_RTL); 
				            }else{
								if(!shimmer.isAnimating()){
					                shimmer.start(stv_guide);
								}
							}
						}else{
							if(shimmer != null && shimmer.isAnimating()){
					        	shimmer.cancel();
				            }
							ll_guide.setVisibility(View.GONE);
						}
						
						tv_no_data.setVisibility(View.GONE);
			        	listView.setVisibility(View.VISIBLE);
			        }else{
			        	// With no cards, the guide and list are hidden and the no-data text is
			        	// shown instead.
			        	if(shimmer != null && shimmer.isAnimating()){
				        	shimmer.cancel();
			            }
			        	ll_guide.setVisibility(View.GONE);
			        	tv_no_data.setVisibility(View.VISIBLE);
			        	listView.setVisibility(View.GONE);
			        }
					// The list is the same instance, so this mainly triggers notifyDataSetChanged.
					listAdapter.setData(arrayList);
				}else{
					Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
					// After a successful delete, the whole list is fetched again (with cache
					// first) rather than removing the row locally.
					getData();
				}
				
			} else {
				switch(type){
				case 1://获取失败
					tv_no_data.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					tv_no_data.setText("获取失败");
					break;
				case 0://删除失败
					Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Parse failures on list loads show the failure text. Delete parse failures are only
			// printed.
			if(type==1){
				tv_no_data.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				tv_no_data.setText("获取失败");
				listAdapter.setData(arrayList);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the hint animation and closes any loading dialog so neither outlives the activity.
		if(shimmer != null && shimmer.isAnimating()){
			shimmer.cancel();
		}
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
		mDialog = null;
	}
	
	/**
	 * Binds each card map to an item_card row showing the bank name and "尾号" plus the last four
	 * card digits.
	 */
	class Adapter extends BaseAdapter{
		private ArrayList<Map<String, String>> arrList;
		
		public Adapter(ArrayList<Map<String, String>> arrayList) {
			this.arrList = arrayList;
		}

		public void setData(ArrayList<Map<String, String>> arrayList){
			this.arrList = arrayList;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return arrList != null ? arrList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the map. Click handlers read arrayList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// Inflates and tags a holder only for new rows, and recycled rows reuse the holder's
			// TextViews.
			if(convertView == null){
				view = getLayoutInflater().inflate(R.layout.item_card, parent, false);
				holder = new ViewHolder();
				holder.tv_bank_name = (TextView) view.findViewById(R.id.tv_bank_name);
				holder.tv_card_num = (TextView) view.findViewById(R.id.tv_card_num);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			String name = arrList.get(index).get("bankname");
			String num = arrList.get(index).get("cardnum");
			// For cardnum "6222001234" this gives "尾号1234".
			String card = "尾号"+num.substring(num.length()-4, num.length());
			holder.tv_bank_name.setText(name);
			holder.tv_card_num.setText(card);
			return view;
		}
		
		private class ViewHolder{
			public TextView tv_bank_name;
			public TextView tv_card_num;
		}
		
	}
}
