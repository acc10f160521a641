/*
 * Lists the user's earlier feedback and submits new feedback text of at most 200 characters.
 * onCreate creates one loading dialog that both requests reuse, then wires up the views and
 * listeners. onResume reloads the history every time the screen becomes visible, so it refreshes
 * after returning from a detail screen. The history request refills the data list shared with the
 * adapter, and tapping an entry opens AskedUserFeedBackActivity with that entry's feedbackID.
 * Submitting sends the trimmed text with the stored user id and closes the screen once the server
 * accepts it.
 */
package cn.zenbebex.android.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.adapter.UserFeedbackAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.UserFeedBackHistoryBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedbackActivity extends Activity {

	private TitleView mTitle;
	private String feedBackContext;
	private EditText user_fb_et_sendmessage;
	private Button user_fb_btn_submit;
	private MApplication app;
	private TextView user_fb_word_number, tv_notify;
	private ListView bd_fb_listview;
	private ArrayList<UserFeedBackHistoryBean> data;
	private UserFeedbackAdapter userFeedBackAdapter;
	/**
	 * The character limit that the TextWatcher enforces; the counter label shows the limit as the
	 * literal "200".
	 */
	private int num = 200;
	private Dialog mDialog;
	private SharePreferenceUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feedback);
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		// This single dialog is shown and dismissed by both the history and submit requests.
		mDialog = DialogUtil.getLoadingDialog(UserFeedbackActivity.this);
		initView();
		setlistener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The history is fetched on every resume, not only once in onCreate.
		getFeedBackHistory();
	}

	private void initView() {
		bd_fb_listview = (ListView) findViewById(R.id.bd_fb_listview);
		user_fb_btn_submit = (Button) findViewById(R.id.user_fb_btn_submit);
		user_fb_word_number = (TextView) findViewById(R.id.user_fb_word_number);
		user_fb_et_sendmessage = (EditText) findViewById(R.id.user_fb_et_sendmessage);
		tv_notify = (TextView) findViewById(R.id.ufb_notify);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.feed_back);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		data = new ArrayList<UserFeedBackHistoryBean>();
		// The adapter gets the same list instance that onSuccess clears and refills before calling
		// setData and notifyDataSetChanged.
		userFeedBackAdapter = new UserFeedbackAdapter(UserFeedbackActivity.this, data);
		bd_fb_listview.setAdapter(userFeedBackAdapter);
		user_fb_et_sendmessage.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Keeps the sequence passed in before the edit; afterTextChanged compares its
				// length against num.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = user_fb_et_sendmessage.getSelectionStart();
				selectionEnd = user_fb_et_sendmessage.getSelectionEnd();
				// Over the limit, it deletes from one character before the selection start up to
				// the selection end. For example, with the cursor at 201, delete(200, 201) removes
				// the character just typed.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					user_fb_et_sendmessage.setText(s);
					user_fb_et_sendmessage.setSelection(tempSelection);
				}
				// The counter shows the current length, e.g. "57/200".
				user_fb_word_number.setText(s.length() + "/" + "200");
			}
		});
	}

	// 设置事件监听
	private void setlistener() {
		user_fb_btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so whitespace-only input sends nothing and shows no
				// message.
				feedBackContext = user_fb_et_sendmessage.getText().toString().trim();
				if (!TextUtils.isEmpty(feedBackContext)) {
					submitFeedBack();
				}
			}
		});
		bd_fb_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserFeedbackActivity.this, AskedUserFeedBackActivity.class);
				// The position indexes data, which is the list the adapter displays, so the
				// clicked row and its feedbackID match.
				intent.putExtra("feedbackID", data.get(position).getFeedbackID());
				startActivity(intent);
			}
		});
	}

	// 获取反馈历史
	private void getFeedBackHistory() {
		mDialog.show();
		String urlString = URLManage.GetCustomerFeedbackByUserId();
		RequestParams params = new RequestParams();
		// The user id comes from shared preferences, and the history is filtered by it.
		params.put("userid", spUtil.getUserid());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {

			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (statusCode == 0) {
					T.showShort(UserFeedbackActivity.this.getApplicationContext(), R.string.http_failure);
				} else {
					T.showShort(UserFeedbackActivity.this.getApplicationContext(), R.string.server_failure);
				}
			}

			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// On this endpoint a resultcode of 1 means success; the rows are in data.Table.
				if (response.optInt("resultcode") == 1) {
					JSONObject dataObj = response.optJSONObject("data");
					JSONArray array = dataObj.optJSONArray("Table");
					// the history is reloaded on every resume, so drop the old entries first
					data.clear();
					// An element that fails getJSONObject is logged and skipped, and the remaining
					// rows are still added.
					for (int i = 0; i < array.length(); i++) {
						UserFeedBackHistoryBean historyBean = new UserFeedBackHistoryBean();
						try {
							JSONObject obj = array.getJSONObject(i);
							historyBean.setFeedbackContent(obj.optString("FeedbackContent"));
							historyBean.setFeedbackDate(obj.optString("FeedbackDate"));
							historyBean.setFeedbackID(obj.optString("FeedbackID"));
							historyBean.setFeedbackImgPath(obj.optString("FeedbackImgPath"));
							historyBean.setFeedbackState(obj.optString("FeedbackState"));
							historyBean.setFeedbackUserID(obj.optString("FeedbackUserID"));
							historyBean.setIsDelete(obj.optString("IsDelete"));
							historyBean.setUsername(obj.optString("username"));
							data.add(historyBean);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The empty-list notice depends on the raw array length, so an empty Table
					// shows it.
					if (array.length() <= 0) {
						tv_notify.setVisibility(View.VISIBLE);
					} else {
						tv_notify.setVisibility(View.GONE);
					}
					userFeedBackAdapter.setData(data);
					userFeedBackAdapter.notifyDataSetChanged();
				} else {
					// On any other resultcode the server's msg is shown and the list keeps its
					// previous contents.
					T.showShort(UserFeedbackActivity.this, response.optString("msg"));
				}
			}

		});
	}

	// 提交反馈信息
	private void submitFeedBack() {
		mDialog.show();
		String urlString = URLManage.InsertCustomerFeedback();
		RequestParams params = new RequestParams();
		params.put("userid", spUtil.getUserid());
		params.put("FeedbackContent", feedBackContext);
		// An empty image path is always sent, so only the text is submitted.
		params.put("FeedbackImgPath", "");
		// The submission is a GET, so the RequestParams are carried in the query string.
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (statusCode == 0) {
					T.showShort(UserFeedbackActivity.this.getApplicationContext(), R.string.http_failure);
				} else {
					T.showShort(UserFeedbackActivity.this.getApplicationContext(), R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (response.optInt("resultcode") == 1) {
					T.showShort(UserFeedbackActivity.this, "提交成功");
					// The screen closes after a successful submit, and the history reloads in
					// onResume on the screen the user returns to.
					finish();
				} else {
					T.showShort(UserFeedbackActivity.this, response.optString("msg"));
				}
			}
		});
	}

}
