package cn.zenbebex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.ChoicePassengerActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Adds a passenger or edits one, chosen by the "flag" extra ("0" or "1"). Only add mode lists
 * phone contacts that can be tapped to fill the fields. Both modes finish with ADD_SUCCESS once
 * the server accepts.
 */
public class PassengerManageActivity extends Activity {
	private Button btn_choice_contacts;
	private EditText et_name;
	private EditText et_phone;
	private String flag = "0";// 0添加，1修改
	private String name, phone, id;
	MApplication app;
	private ListView listView;
	private ArrayList<Map<String, String>> arrayList;
	private Adapter listAdapter;
	private SharePreferenceUtil spUtil;
	Dialog mDialog;
	/**
	 * Returned as the result code for edits too, so the caller cannot tell an add from an edit.
	 */
	protected static final int ADD_SUCCESS = 3;
	// 联系人的姓名
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	// 联系人的电话
	private static final int PHONES_NUMBER_INDEX = 1;

	// 查询联系人时取的字段
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_manage);
		initView();
	}

	private void initView() {
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitle.setRightButton("确定", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				String name = et_name.getText().toString().trim();
				String phone = et_phone.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					et_name.requestFocus();
					T.showShort(getApplicationContext(), "请输入姓名");
				} else if (TextUtils.isEmpty(phone)) {
					et_phone.requestFocus();
					T.showShort(getApplicationContext(), "请输入手机号");
				} else if (!MUtil.isMobileNO(phone)) {
					T.showShort(getApplicationContext(), "请输入正确的手机号码");
				} else {
					addPassenger(name, phone);
				}
			}
		});
		btn_choice_contacts = (Button) findViewById(R.id.btn_choice_contacts);
		btn_choice_contacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PassengerManageActivity.this,
						ChoicePassengerActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		arrayList = new ArrayList<Map<String, String>>();
		listAdapter = new Adapter(arrayList);
		listView = (ListView) findViewById(R.id.lv_passenger);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position <= arrayList.size()) {
					String name = arrayList.get(position).get("name");
					String tel = arrayList.get(position).get("tel");
					// Strips separators and the +86 prefix so contact numbers match the plain form
					// the confirm check expects, e.g. "+86 138-0000-0000" becomes "13800000000".
					tel = tel.replace("-", "").replace(" ", "")
							.replace("+86", "");
					et_name.setText(name);
					et_phone.setText(tel);
				}
			}
		});
		// The launching intent must carry extras; the bundle is read without a null check. Any
		// flag other than "0" or "1" sets no title and loads no contacts.
		flag = getIntent().getExtras().getString("flag");
		if ("0".equals(flag)) {
			getPhoneContacts();
			mTitle.setTitle(R.string.add_passenger);
		} else if ("1".equals(flag)) {
			listView.setVisibility(View.GONE);
			mTitle.setTitle(R.string.change_passenger);
			name = getIntent().getExtras().getString("name");
			et_name.setText(name);
			phone = getIntent().getExtras().getString("phone");
			et_phone.setText(phone);
			// Sent as Passengerid when saving in edit mode.
			id = getIntent().getExtras().getString("id");
		}

	}

	private void addPassenger(String name, String phone) {
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String userId = spUtil.getUserid();
		String verifyCode = spUtil.getkey();
		String urlString = URLManage.PassengerManage();
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("contactName", name);
		params.put("telephone", phone);
		// Add mode always sends "0" as Passengerid. Edit mode sends the id received from the
		// launching intent.
		if ("0".equals(flag)) {
			params.put("Passengerid", "0");
		} else if ("1".equals(flag)) {
			params.put("Passengerid", id);
		}
		params.put("verifyCode", verifyCode);
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode,
					Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (mDialog != null)
					mDialog.dismiss();
				// Status 0 means no HTTP response arrived, so it is reported as a network failure
				// rather than a server error.
				if (statusCode == 0) {
					T
							.showShort(getApplicationContext(),
									R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(),
							R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null)
					mDialog.dismiss();
				try {
					int resultcode = json.getInt("resultcode");
					// Only resultcode 0 counts as success. Otherwise the server's "msg" is shown
					// and the screen stays open. A malformed reply is only logged; the dialog is
					// already dismissed by then.
					if (resultcode == 0) {

						if ("0".equals(flag)) {
							T.showShort(getApplicationContext(), "添加成功");
						} else if ("1".equals(flag)) {
							T.showShort(getApplicationContext(), "修改成功");
						}
						PassengerManageActivity.this.setResult(ADD_SUCCESS);
						PassengerManageActivity.this.finish();
					} else {
						String msg = json.getString("msg");
						T.showShort(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}
		});
	}

	/**
	 * Adds one entry per phone row, so a contact with several numbers appears several times. Rows
	 * with no number are skipped. Runs on the calling thread, and any exception is swallowed,
	 * leaving whatever rows were added so far.
	 */
	private void getPhoneContacts() {
		try {

			ContentResolver resolver = getContentResolver();

			// 获取手机联系人
			Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
					PHONES_PROJECTION, null, null, null);
			if (phoneCursor != null) {

				while (phoneCursor.moveToNext()) {

					// 得到手机号码
					String phoneNumber = phoneCursor
							.getString(PHONES_NUMBER_INDEX);
					// 当手机号码为空的或者为空字段 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber))
						continue;

					// 得到联系人名称
					String contactName = phoneCursor
							.getString(PHONES_DISPLAY_NAME_INDEX);
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", contactName);
					map.put("tel", phoneNumber);
					arrayList.add(map);
				}
				phoneCursor.close();

				// arrayList is already the adapter's list. This call is what triggers the redraw.
				listAdapter.setData(arrayList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the contact-picker launch above. Only result code 1 from that
		// screen fills the fields.
		if (requestCode == 1 && resultCode == 1) {
			if (data != null) {
				et_name.setText(data.getStringExtra("name"));
				et_phone.setText(data.getStringExtra("phone"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Clearing the field makes a response that arrives after destroy skip dismissing the
		// dialog.
		mDialog = null;
	}

	class Adapter extends BaseAdapter {

		public Adapter(ArrayList<Map<String, String>> arrayList) {
			arrList = arrayList;
		}

		private ArrayList<Map<String, String>> arrList;

		public void setData(ArrayList<Map<String, String>> arrayList) {
			arrList = arrayList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list shows zero rows.
			return arrList != null ? arrList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map. The click handler reads arrayList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.tel_list_view, parent, false);
				holder = new ViewHolder();
				holder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.tel_tv = (TextView) convertView
						.findViewById(R.id.tel_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = arrList.get(position).get("name");
			String tel = arrList.get(position).get("tel");

			holder.name_tv.setText(name);
			holder.tel_tv.setText(tel);
			return convertView;
		}

		private class ViewHolder {
			public TextView name_tv;
			public TextView tel_tv;
		}
	}
}
