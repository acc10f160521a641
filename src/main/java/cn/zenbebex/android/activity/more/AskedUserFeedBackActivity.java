/*
 * Shows one feedback thread, identified by the "feedbackID" extra, and lets the user append
 * replies to it. getHistoryData fetches the thread. The first row of "Table" is the original
 * feedback, shown in the header and as the first list item, and each row of "Table1" is added
 * after it as a reply. Submit trims the input, rejects empty text, and calls addToFeedBack. On
 * success that clears the input and reloads the whole thread. replyData is the list the adapter
 * displays, and it is cleared on every reload. A TextWatcher keeps the input near the num
 * character limit.
 */
package cn.zenbebex.android.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.adapter.AskedUserFeedBackAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.FeedBackReplyBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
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

/**
 * 自己的反馈界面
 */
public class AskedUserFeedBackActivity extends Activity {

	private TitleView mTitle;
	private MApplication app;
	private SharePreferenceUtil spUtil;

	private Dialog mDialog;
	private ListView asked_fb_feedback_lv;
	private EditText asked_fb_feedback_et_asked;
	private Button asked_fb_btn_submit;
	private TextView asked_fb_tv_feedback;
	private ArrayList<FeedBackReplyBean> replyData;
	private AskedUserFeedBackAdapter askedFeedbackAdapter;
	private String FeedbackID;
	/**
	 * The character limit for the reply input, enforced in afterTextChanged.
	 */
	private int num = 200;
	private String replyContent; // 新的回复内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asked_feedback);
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		mDialog = DialogUtil.getLoadingDialog(this);
		initView();
		// FeedbackID must be read before getHistoryData, because that request sends it as a
		// parameter.
		FeedbackID = getIntent().getStringExtra("feedbackID");
		getHistoryData();
	}

	private void initView() {
		asked_fb_feedback_lv = (ListView) findViewById(R.id.asked_fb_feedback_lv);
		asked_fb_feedback_et_asked = (EditText) findViewById(R.id.asked_fb_feedback_et_asked);
		asked_fb_btn_submit = (Button) findViewById(R.id.asked_fb_btn_submit);
		asked_fb_tv_feedback = (TextView) findViewById(R.id.asked_fb_tv_feedback);

		mTitle = (TitleView) this.findViewById(R.id.title);
		mTitle.setTitle(R.string.feed_back);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		replyData = new ArrayList<FeedBackReplyBean>();
		askedFeedbackAdapter = new AskedUserFeedBackAdapter(this, replyData);
		asked_fb_feedback_lv.setAdapter(askedFeedbackAdapter);
		asked_fb_btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				replyContent = asked_fb_feedback_et_asked.getText().toString().trim();
				if (TextUtils.isEmpty(replyContent)) {
					T.showShort(AskedUserFeedBackActivity.this, R.string.feedback_cannot_empty);
				} else {
					addToFeedBack();
				}
			}
		});

		asked_fb_feedback_et_asked.addTextChangedListener(new TextWatcher() {
			// temp holds the text passed to beforeTextChanged, and afterTextChanged compares its
			// length against num.
			private CharSequence temp;

			private int selectionStart;

			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				selectionStart = asked_fb_feedback_et_asked.getSelectionStart();
				selectionEnd = asked_fb_feedback_et_asked.getSelectionEnd();
				// When temp is longer than num, the character just before the cursor is removed.
				// With the cursor at 201, for example, delete(200, 201) removes the 201st
				// character.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					asked_fb_feedback_et_asked.setText(s);
					asked_fb_feedback_et_asked.setSelection(tempSelection);
				}
			}
		});
	}

	private void getHistoryData() {
		mDialog.show();
		// The list is cleared and the adapter notified before the request, so a reload after a new
		// reply doesn't show old rows twice.
		replyData.clear();
		askedFeedbackAdapter.notifyDataSetChanged();
		String urlString = URLManage.GetCustomerFeedbackByFeedbackID();
		RequestParams params = new RequestParams();
		params.put("FeedbackID", FeedbackID);
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// Status 0 is treated as no network response and gets http_failure. Any other
				// status gets server_failure.
				if (statusCode == 0) {
					T.showShort(getApplicationContext(), R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(), R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				L.i(getClass().getName(), response.toString());
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// Only resultcode 1 is parsed. Any other code shows the server's "msg" as a toast.
				if (response.optInt("resultcode") == 1) {
					try {
						JSONArray table = response.getJSONObject("data").getJSONArray("Table");
						// If "data", "Table", its first row or any field read with getString is
						// missing, a JSONException skips the rest of the parse. The adapter is
						// then not notified of rows added so far.
						JSONObject objTable = table.getJSONObject(0);
						asked_fb_tv_feedback.setText(objTable.getString("FeedbackContent"));
						FeedBackReplyBean feedBackBean = new FeedBackReplyBean();
						feedBackBean.setReplyContent(objTable.getString("FeedbackContent"));
						feedBackBean.setReplyUserID("");
						feedBackBean.setReplyDate(objTable.getString("FeedbackDate"));
						feedBackBean.setReplyImgPath(objTable.getString("FeedbackImgPath"));
						replyData.add(feedBackBean);

						JSONArray table1Array = response.getJSONObject("data").getJSONArray("Table1");// 获取反馈信息

						FeedBackReplyBean feedBackReplyBean;
						JSONObject obj;
						// optString returns "" for absent keys, so a reply row with missing fields
						// is still added.
						for (int i = 0; i < table1Array.length(); i++) {
							obj = table1Array.getJSONObject(i);
							feedBackReplyBean = new FeedBackReplyBean();
							feedBackReplyBean.setFeedbackID(obj.optString("FeedbackID"));
							feedBackReplyBean.setFeedbackUserID(obj.optString("FeedbackUserID"));
							feedBackReplyBean.setReplyContent(obj.optString("ReplyContent"));
							feedBackReplyBean.setReplyDate(obj.optString("ReplyDate"));
							feedBackReplyBean.setReplyID(obj.optString("ReplyID"));
							feedBackReplyBean.setReplyImgPath(obj.optString("ReplyImgPath"));
							feedBackReplyBean.setReplyName(obj.optString("replyName"));
							feedBackReplyBean.setReplyUserID(obj.optString("ReplyUserID"));
							feedBackReplyBean.setUsername(obj.optString("username"));
							replyData.add(feedBackReplyBean);
						}
						// The adapter gets the same list it already holds, and
						// notifyDataSetChanged redraws it with the original feedback followed by
						// every reply.
						askedFeedbackAdapter.setData(replyData);
						askedFeedbackAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					T.showShort(AskedUserFeedBackActivity.this, response.optString("msg"));
				}
			}
		});
	}

	/**
	 * Sends the trimmed reply with the stored user id and an empty image path. The loading dialog
	 * is not shown for this request, but either callback dismisses it if it is showing.
	 */
	private void addToFeedBack() {
		String urlString = URLManage.AppendFeedbackReply();
		RequestParams params = new RequestParams();
		params.put("FeedbackID", FeedbackID);
		params.put("ReplyContent", replyContent);
		params.put("ReplyImgPath", "");
		params.put("userid", spUtil.getUserid());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (statusCode == 0) {
					T.showShort(getApplicationContext(), R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(), R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				L.i(getClass().getName(), response.toString());
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (response.optInt("resultcode") == 1) {
					// 清空输入
					asked_fb_feedback_et_asked.setText("");
					// A full reload follows a successful reply, so the list comes from the server
					// rather than being updated locally.
					getHistoryData();
				} else {
					T.showShort(getApplicationContext(), response.optString("msg"));
				}
			}
		});
	}

}
