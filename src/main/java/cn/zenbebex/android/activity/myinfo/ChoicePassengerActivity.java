/*
 * Reads every phone-number row from the device contacts on a background thread and builds a list
 * of Persons, each with a name, number, full pinyin key and initials key. The worker then signals
 * the handler, which sorts the list by pinyin and binds it to the ListView on the main thread,
 * then closes the loading dialog. The alphabet bar jumps to the first entry for a letter. The
 * search box swaps in a filtered copy of the list. Tapping an entry returns its cleaned number and
 * its name to the caller, then closes the screen.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.PinYinUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.AlphabetScrollBar;
import cn.zenbebex.android.view.ClearEditText;
import cn.zenbebex.android.view.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChoicePassengerActivity extends Activity {
	private ClearEditText cet_key;
	private ListAdapter m_listadapter;
	private AlphabetScrollBar m_asb;
	private TextView tv_position;
	private ListView lv_passenger;
	private TextView tv_tip;
	Dialog mDialog;

	/**
	 * Full, unfiltered list. The worker thread fills it and the handler sorts it. The adapter may
	 * be showing a filtered copy instead.
	 */
	private ArrayList<Persons> persons = new ArrayList<ChoicePassengerActivity.Persons>();

	/**
	 * Created while the activity is constructed, so handleMessage runs on the main thread. The
	 * message's content is ignored; any message triggers the sort and bind.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Sorting must happen before binding, because the alphabet bar's scan returns the
			// first matching index in this order.
			Collections.sort(persons, new ComparatorPY()); // 排序
			m_listadapter = new ListAdapter(ChoicePassengerActivity.this,
					persons); // 导入数据
			lv_passenger.setAdapter(m_listadapter); // 绑定数据
			m_listadapter.notifyDataSetChanged();
			if (mDialog != null) {
				mDialog.dismiss();
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_passenger);
		initView();
	}

	void initView() {
		//title
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.xzccr);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// 字母栏
		m_asb = (AlphabetScrollBar) findViewById(R.id.asb);
		m_asb.setOnTouchBarListener(new ScrollBarListener());
		tv_position = (TextView) findViewById(R.id.tv_position);
		m_asb.setTextView(tv_position);
		// 联系人列表
		lv_passenger = (ListView) findViewById(R.id.lv_passenger);
		lv_passenger.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				if (persons.size() > position) {
					Intent intent = new Intent();
					// Dashes are removed, then spaces, then every "+86". For example, "+86
					// 138-1234-5678" becomes "+86 13812345678", then "+8613812345678", then
					// "13812345678".
					intent.putExtra("phone",  ((Persons) m_listadapter.getItem(position)).Number.replace("-", "").replace(" ", "").replace("+86",""));
					intent.putExtra("name",  ((Persons) m_listadapter.getItem(position)).Name);
					// The caller reads the extras "phone" and "name" under result code 1.
					setResult(1, intent);
					ChoicePassengerActivity.this.finish();
				}
			}
		});
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		cet_key = (ClearEditText) findViewById(R.id.cet_key);
		cet_key.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimmed non-empty text filters the list and hides the alphabet bar. Blank text
				// restores the full list and shows the bar again.
				if (!"".equals(s.toString().trim())) {
					filterContacts(s.toString().trim());
					m_asb.setVisibility(View.GONE);
				} else {
					m_asb.setVisibility(View.VISIBLE);
					m_listadapter.updateListView(persons);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The dialog stays up until the handler runs or the activity is destroyed.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If reading contacts throws, a toast is shown and the stack trace is logged.
					// getContacts then never reaches its handler message.
					getContacts();
				} catch (Exception e) {
					T.showShort(getApplicationContext(),
							"请允许软件读取联系人");
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 字母导航条监听事件
	 *
	 */
	private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener {

		@Override
		public void onTouch(String s) {
			// Scans the full sorted list, so it matches what is shown only while no filter is
			// active; the bar is hidden while filtering. "#" matches the first entry whose first
			// PY character lies outside 'A'..'Z', so a lowercase first letter also counts. Any
			// other letter matches a first character case-insensitively.
			for (int i = 0; i < persons.size(); i++) {
				if ("#".equals(s)
						&& (persons.get(i).PY.substring(0, 1).charAt(0) < 'A' || persons
						.get(i).PY.substring(0, 1).charAt(0) > 'Z')) {
					lv_passenger.setSelection(i);
					break;
				} else if (persons.get(i).PY.substring(0, 1)
						.compareToIgnoreCase(s) == 0) {
					lv_passenger.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * 获取联系人姓名和默认电话(线程)
	 */
	public void getContacts() {
		ContentResolver contentResolver = getContentResolver();
		// No projection, selection or sort order, so every phone row comes back. A contact with
		// two numbers yields two Persons entries.
		Cursor cursor = contentResolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, null); // 注意添加权限： <!-- 读取联系人内容 -->
		try {
		if (cursor.moveToFirst()) {
			cursor.getColumnIndex(ContactsContract.Contacts._ID);
			int displayNameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			int NumberIndex = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			do {
				Persons person = new Persons();
				person.Name = cursor.getString(displayNameIndex);
				// Entries with no name get "#" keys. '#' (35) is lower than 'A' (65), so they sort
				// ahead of the letters.
				if (TextUtils.isEmpty(person.Name)){
					person.PY = "#";
					person.FisrtSpell = "#";
				} else {
					person.PY = PinYinUtil.getPingYin(person.Name);
					person.FisrtSpell = PinYinUtil.getFirstSpell(person.Name);
				}
				person.Number = cursor.getString(NumberIndex);
				persons.add(person);
			} while (cursor.moveToNext());
		}
		} finally {
			if (cursor != null) {
				cursor.close(); // 记得关闭cursor
			}
		}
		// Sent only after the cursor is closed and the list is complete.
		handler.sendEmptyMessage(0);
	}

	public class ComparatorPY implements Comparator<Persons> {

		@Override
		public int compare(Persons arg0, Persons arg1) {
			String str1 = arg0.PY;
			String str2 = arg1.PY;
			// Case-insensitive, so "li" sorts before "Wang".
			return str1.compareToIgnoreCase(str2);
		}
	}

	public class ListAdapter extends BaseAdapter {
		/**
		 * Holds the list it is given by reference, not a copy. updateListView swaps in another
		 * list.
		 */
		private ArrayList<Persons> Persons;
		private Context context;

		public ListAdapter(Context context, ArrayList<Persons> Persons) {
			this.Persons = Persons;
			this.context = context;
		}

		// 当ListView数据发生变化时,调用此方法来更新ListView
		public void updateListView(ArrayList<Persons> persons) {
			this.Persons = persons;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return Persons.size();
		}

		@Override
		public Object getItem(int position) {
			return Persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a row is first inflated.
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
			holder.name_tv.setText(Persons.get(position).Name);
			holder.tel_tv.setText(Persons.get(position).Number);
			return convertView;
		}

		private class ViewHolder {
			public TextView name_tv;
			public TextView tel_tv;
		}
	}

	public static class Persons {
		public String Name;
		public String PY;
		public String Number;
		/**
		 * Initials key, searched by filterContacts.
		 */
		public String FisrtSpell;
	}

	/**
	 * @Description:过滤联系人
	 */
	private void filterContacts(String filterStr) {

		// An entry matches if the key appears in its number, pinyin or initials ignoring case, or
		// in its name with case kept. For example, "zs" matches initials "ZS". Matches are copied
		// into a new list, so the full list is left untouched.
		ArrayList<Persons> filterpersons = new ArrayList<Persons>();
		Persons filterperson;
		for (int i = 0; i < persons.size(); i++) {
			if (isStrInString(persons.get(i).Number, filterStr)
					|| isStrInString(persons.get(i).PY, filterStr)
					|| (persons.get(i).Name != null && persons.get(i).Name.contains(filterStr))
					|| isStrInString(persons.get(i).FisrtSpell, filterStr)) {
				filterperson = new Persons();
				filterperson.Name = persons.get(i).Name;
				filterperson.PY = persons.get(i).PY;
				filterperson.Number = persons.get(i).Number;
				filterperson.FisrtSpell = persons.get(i).FisrtSpell;
				filterpersons.add(filterperson);
			}
		}
		// Once set, the empty view stays attached and shows whenever the adapter's list is empty.
		if (filterpersons.isEmpty()) {
			lv_passenger.setEmptyView(tv_tip);
		}
		m_listadapter.updateListView(filterpersons);
	}

	/**
	 * @Description: 过滤时，查找旅客，忽略大小写。
	 */
	public boolean isStrInString(String bigStr, String smallStr) {
		// Both strings are upper-cased before the substring test. For example, "zhangsan" and
		// "San" become "ZHANGSAN" and "SAN", which matches.
		bigStr = bigStr.toUpperCase();
		smallStr = smallStr.toUpperCase();
		if (bigStr.indexOf(smallStr) > -1) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog if the activity goes away before loading finishes.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
