/*
 * Lets the user pick or type a passenger name and mobile number, then either returns them to the
 * caller or, when an orderid extra is present, sends them to the server as the new passenger for
 * that order. onCreate reads the extras, fetches the order's current passenger in order mode,
 * builds the views, then loads the saved passenger list. The list load and row deletion share
 * getDataByHttp and parseJson, told apart by a type of 0 or 1. A deletion reloads the list, and
 * tapping a row or returning from the contact picker fills the two fields.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.ChoicePassengerActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.db.DataCacheDB;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePassengerActivity extends Activity {
	private EditText passengerNameEdit;
	private EditText passengerNumberEdit;
	private Button btn_choice_contacts;
	private LinearLayout ll_passenger_sms;
	/**
	 * Rows of the saved passenger list, each a map with keys name, tel and id; the adapter holds
	 * this same instance, so parseJson edits it in place.
	 */
	private ArrayList<Map<String, String>> arrayList;
	private Adapter listAdapter;
	private ListView listView;
	/**
	 * True only when an orderid extra arrived: the confirm button then posts the change to the
	 * server instead of returning a result, and the SMS option is hidden.
	 */
	private boolean flag=false;
	MApplication app;
	private String orderid;
	public CheckBox checkbox;
	DataCacheDB cacheDB;
	String rname;
	String tel;
	Dialog mDialog;
	/**
	 * Result code passed to setResult when the chosen passenger is handed back to the caller.
	 */
	public static final int CHANGPASSENGER_CODE=0x6e;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_change_passenger);
		app = MApplication.getInstance();
		rname=getIntent().getStringExtra("rname");
		tel=getIntent().getStringExtra("tel");
		if (getIntent().hasExtra("orderid")) {
			flag=true;
			orderid=getIntent().getStringExtra("orderid");
			getOrderPassenger();
		}
		cacheDB = app.getDataCacheDB();
		// findView must run before getData because it creates arrayList and listAdapter, which
		// parseJson fills and refreshes.
		findView();
		getData();
	}

	void findView() {
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.xzccr);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		// Confirm checks, in order, a non-blank name, a non-blank number and a valid mobile format
		// (tested on the untrimmed text), showing a toast and stopping at the first failure.
		mTitle.setRightButton("确定", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				if (passengerNameEdit.getText().toString().trim().length() == 0) {
					T.showShort(getApplicationContext(), "请选择或输入乘车人");
					return;
				} else if (passengerNumberEdit.getText().toString().trim().length() == 0) {
					T.showShort(getApplicationContext(), "请选择或输入乘车人");
					return;
				} else if (!MUtil.isMobileNO(passengerNumberEdit.getText().toString())) {
					T.showShort(getApplicationContext(), "手机号码格式不正确");
					return;
				}else if(flag){
					changePassengerInfo(orderid,passengerNameEdit.getText().toString(), 
							passengerNumberEdit.getText().toString());
				} else {
					Intent intent=new Intent();
					intent.putExtra("rname", passengerNameEdit.getText().toString());
					intent.putExtra("tel", passengerNumberEdit.getText().toString());
					// The SMS choice is returned as the string "1" or "0", not as a boolean.
					if(checkbox.isChecked()){
						intent.putExtra("SMSReceiver","1");
					}else{
						intent.putExtra("SMSReceiver","0");
					}
					setResult(CHANGPASSENGER_CODE, intent);
					finish();
				}
			}

		});
		passengerNameEdit=(EditText) findViewById(R.id.passengerNameEdit);
		passengerNumberEdit=(EditText) findViewById(R.id.passengerNumberEdit);
		checkbox=(CheckBox) findViewById(R.id.checkbox);
		passengerNameEdit.setText(rname);
		passengerNumberEdit.setText(tel);
		ll_passenger_sms=(LinearLayout) findViewById(R.id.ll_passenger_sms);
		// The SMS option only makes sense when returning a result, so order mode hides it.
		if (flag) {
			ll_passenger_sms.setVisibility(View.GONE);
		}else{
			ll_passenger_sms.setVisibility(View.VISIBLE);
		}
		btn_choice_contacts=(Button) findViewById(R.id.btn_choice_contacts);
		btn_choice_contacts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ChangePassengerActivity.this, ChoicePassengerActivity.class);
				// Request code 1 is the value onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
		});
		arrayList = new ArrayList<Map<String, String>>();
		listAdapter = new Adapter(arrayList);
		listView = (ListView) this.findViewById(R.id.lv_passenger);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			    if(arg2<=arrayList.size()){
			    	String name=arrayList.get(arg2).get("name");
			    	// Normalises the saved number before filling the field, e.g. "+86
			    	// 138-0000-0000" becomes "13800000000" after dashes, spaces and the +86 prefix
			    	// are stripped.
			    	String tel=arrayList.get(arg2).get("tel").replace("-", "").replace(" ", "").replace("+86", "");
			    	passengerNameEdit.setText(name);
			    	passengerNumberEdit.setText(tel);
			    }
			}
		});
	}
	/**
	 * Loads the user's saved passengers; type 0 makes parseJson rebuild the list.
	 */
	void getData() {

		String urlStr = URLManage.GetPassengerList();
		RequestParams params = new RequestParams();
		params.put("userId", app.getmSpUtil().getUserid());
		params.put("verifyCode", app.getmSpUtil().getkey());
		getDataByHttp(urlStr, params, 0);
	}
	
	/**
	 * A resultcode of 0 overwrites both fields with the order's passengername and passengerphone;
	 * any other code shows the server's msg.
	 */
	private void getOrderPassenger() {
		String urlString = URLManage.GetNowPassenger();
		RequestParams params = new RequestParams();
		params.put("userId", app.getmSpUtil().getUserid());
		params.put("verifyCode", app.getmSpUtil().getkey());
		params.put("orderid", orderid);
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
	        
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A status of 0 shows the connection-failure text, any other status the
				// server-failure text.
				if (statusCode == 0) {
                    T.showLong(getApplicationContext(), R.string.http_failure);
				}else{
					T.showLong(getApplicationContext(), R.string.server_failure);
				}

			}

			@Override
			public void onSuccess(JSONObject json) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				int resultCode=json.optInt("resultcode");
				if (resultCode==0) {
					JSONObject data=json.optJSONObject("data");
					passengerNameEdit.setText(data.optString("passengername"));
					passengerNumberEdit.setText(data.optString("passengerphone"));
				}else {
				    T.showShort(getApplicationContext(), json.optString("msg"));	
				}
			}
		});
	}

	/**
	 * Shared GET for the list load (type 0) and deletion (type 1); each successful response is
	 * cached and then passed to parseJson with the same type.
	 */
	void getDataByHttp(final String urlString, final RequestParams params, final int type) {
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			 
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (statusCode == 0) {
                    T.showLong(getApplicationContext(), R.string.http_failure);
				}else{
					T.showLong(getApplicationContext(), R.string.server_failure);
				}

			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", "" + json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				String jsonStr = json.toString();
				// The cache entry is keyed by the URL plus the request parameters' string form.
				cacheDB.saveDataCache(urlString, params.toString(), jsonStr);
				parseJson(jsonStr, type);
			}
		});
	}

	/**
	 * Only a resultcode of 0 changes state: type 0 rebuilds the list and type 1 toasts and reloads
	 * it. A non-zero code only toasts for type 1, and any parse exception is logged and swallowed.
	 */
	void parseJson(String josnStr,int type){
		if (mDialog != null) {
			mDialog.dismiss();
		}
		JSONObject json;
		try {
			json = new JSONObject(josnStr);
			int resultcode=json.getInt("resultcode");
			if (resultcode==0) {
				switch(type){
				case 0:

					JSONArray passengers = json.getJSONArray("data");
					// Clearing first keeps a reload after a deletion from duplicating rows.
					arrayList.clear();
					if (passengers != null && passengers.length() > 0) {
						for (int i = 0; i < passengers.length(); i++) {
							JSONObject jo = (JSONObject) passengers.opt(i);
							if (jo != null) {
								Map<String, String> map = new HashMap<String, String>();
								// ContactName is read with getString, so an entry without it
								// throws, ending the parse before notifyDataSetChanged runs, while
								// the other fields default to empty strings.
								map.put("name", jo.getString("ContactName"));
								map.put("tel", jo.optString("TelePhone"));
								map.put("id",jo.optString("Id"));
								arrayList.add(map);

							}
						}
					}
			       listAdapter.notifyDataSetChanged();
					break;
				case 1:
					//删除成功
	                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
	                    // Reloads from the server so the deleted row disappears.
	                    getData();
					break;
				}
				
			}else {
				switch(type){
				case 1:
					//删除失败
                    Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		} catch (Exception e) {
			L.e("hck", e.toString());
		}
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker answers with result code 1 and the extras name and phone.
		if (requestCode==1) {
			if (resultCode==1) {
				if (data!=null) {
					passengerNameEdit.setText(data.getStringExtra("name"));
					passengerNumberEdit.setText(data.getStringExtra("phone"));
				}
			}
		}
	}
	/**
	 * 修改乘车人
	 * @param orderid 订单id
	 * @param passengerName 乘车人姓名
	 * @param passengerTelphone  乘车人电话
	 */
	void changePassengerInfo(String orderid,String passengerName,String passengerTelphone){
		// The loading dialog is created only here; every callback dismisses it when it is not
		// null.
		mDialog =DialogUtil.getLoadingDialog(ChangePassengerActivity.this);
		mDialog.show();
		String urlString=URLManage.ChangePassengerInfo();
		RequestParams params=new RequestParams();
		params.put("orderid", orderid);
		params.put("passengerName", passengerName);
		params.put("passengerTelphone", passengerTelphone);
		params.put("userid", app.getmSpUtil().getUserid());
		params.put("verifycode", app.getmSpUtil().getkey());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog!=null){
					mDialog.dismiss();
				}
				if(statusCode==0){
					T.showShort(getApplicationContext(), R.string.http_failure);
				}else{
					T.showShort(getApplicationContext(), R.string.server_failure);
				}
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json",json.toString());
				if(mDialog!=null){
					mDialog.dismiss();
				}try{
					int resultcode=json.optInt("resultcode");
					String msg=json.optString("msg");
					// On success the activity closes without calling setResult, so the caller
					// receives no passenger data from this path.
					if(resultcode==0){
						T.showShort(getApplicationContext(), "更换成功");
						finish();
					}else{
						T.showShort(getApplicationContext(), msg);
					}
				}catch(Exception e){
					L.e(e.toString());
				}
			    
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Setting mDialog to null makes callbacks that arrive after destruction skip their dismiss
		// call.
		super.onDestroy();
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
	/**
	 * Holds the same list instance as arrayList, so clearing or adding there plus
	 * notifyDataSetChanged updates the rows. getItem returns the position, not the row map.
	 */
	class Adapter extends BaseAdapter {
		private ArrayList<Map<String, String>> arrList;


		public Adapter(ArrayList<Map<String, String>> arrayList) {
			super();
			arrList = arrayList;
		}

		@Override
		public int getCount() {
			// With no backing list the adapter reports zero rows.
			return arrList != null ? arrList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position,  View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// Row views are recycled: only a new view is inflated and gets a ViewHolder, which is
			// stored as its tag.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.tel_del_listview,
						parent, false);
				holder = new ViewHolder();
				holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
				holder.tel_tv = (TextView) view.findViewById(R.id.tel_tv);
				holder.del = (Button) view.findViewById(R.id.del);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			String name=arrList.get(position).get("name");
			String tel = arrList.get(position).get("tel");
			holder.name_tv.setText(name);
			holder.tel_tv.setText(tel);
			holder.del.setVisibility(View.VISIBLE);
			holder.del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			    // The listener captures position when the row is bound. Confirming sends that
			    // row's id to the delete endpoint with type 1, and cancelling does nothing.
			    DialogUtil.getTipsDialog(ChangePassengerActivity.this,"提示","是否确认删除"+arrList.get(position).get("name")+"?",
			    		new DialogUtil.OnClickButtonListener() {
							
							@Override
							public void ok(Bundle bundle) {
								
								RequestParams params = new RequestParams();
								params.put("userId", app.getmSpUtil().getUserid());
								params.put("verifyCode", app.getmSpUtil().getkey());
								params.put("passengerId", arrList.get(position).get("id"));
								String urlStr = URLManage.PassengerDel();
								getDataByHttp(urlStr, params, 1);
							}
							
							@Override
							public void cancel() {
								
							}
						}).show();
				}
			});
			return view;
		}

		private class ViewHolder {
			public TextView name_tv;
			public TextView tel_tv;
			public Button del;
		}
	}
}
