/*
 * Lets the user rate an order or view an earlier rating. initView reads "orderid" and "isremark"
 * from the intent extras, binds the views and calls getOrderData, which fetches the order detail
 * and passes its "order" object to parseOrderJson. That method fills the trip labels and, by the
 * server's "isremark" value, shows either the editable rating block with a submit button or a
 * read-only block filled from intent extras. onClick checks the text and posts the rating through
 * getData and getDataByHttp; on success it sets result 1 and closes. Both requests and onDestroy
 * share the mDialog field.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class EvaluateServiceActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "EvaluateServiceActivity";
	private Dialog mDialog;
	private MApplication app;
	private SharePreferenceUtil spUtil;
	private TextView tv_order_id, tv_car_use_way, tv_reserve_car_type,
			tv_departure_time,tv_remark_content;
	private Button btn_submit;
	private RatingBar rb_no,rb_has;
	private LinearLayout ll_no_grade,ll_has_grade;
	/**
	 * isRemark starts from the intent, but parseOrderJson overwrites it with the server value
	 * before any view depends on it.
	 */
	private String orderid,isRemark;
	private EditText et_remark_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_service);
		initView();
	}

	private void initView() {
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		// The starting intent must carry extras, since getExtras() is dereferenced directly here
		// and below.
		orderid = getIntent().getExtras().getString("orderid");
		isRemark = getIntent().getExtras().getString("isremark");
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.evaluate_service);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});

		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_car_use_way = (TextView) findViewById(R.id.tv_car_use_way);
		tv_reserve_car_type = (TextView) findViewById(R.id.tv_reserve_car_type);
		tv_departure_time = (TextView) findViewById(R.id.tv_departure_time);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		tv_order_id.setText(orderid);
		
		ll_no_grade = (LinearLayout) findViewById(R.id.ll_no_grade);
		ll_has_grade = (LinearLayout) findViewById(R.id.ll_has_grade);
		rb_no = (RatingBar) findViewById(R.id.rb_no);
		rb_has = (RatingBar) findViewById(R.id.rb_has);
		et_remark_content = (EditText) findViewById(R.id.et_remark_content);
		tv_remark_content = (TextView) findViewById(R.id.tv_remark_content);
		
		getOrderData();
	}
	
	// 取数据
		void getOrderData() {
			mDialog = DialogUtil.getLoadingDialog(this);
			mDialog.show();
			String url = URLManage.GetOrderDetail();
			RequestParams params = new RequestParams();
			params.put("orderID", orderid);
			params.put("userid", spUtil.getUserid());
			params.put("verifyCode", spUtil.getkey());
			HttpUtil.get(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable e) {
					super.onFailure(statusCode, headers, responseBody, e);
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// Zero means no HTTP response arrived (network text); any other status shows
					// the server-failure text.
					if (statusCode == 0) {
						T.showShort(getApplicationContext(),
								R.string.http_failure);
					} else {
						T.showShort(getApplicationContext(),
								R.string.server_failure);
					}
				}

				@Override
				public void onSuccess(JSONObject json) {
					L.i("json", json.toString());
					if (mDialog != null) {
						mDialog.dismiss();
					}
					try {
						int resultcode = json.getInt("resultcode");
						if (resultcode == 0) {
							// getJSONObject throws when "order" is missing. That exception, and
							// any thrown inside parseOrderJson, is caught below and only logged.
							JSONObject obj = json.getJSONObject("order");
							parseOrderJson(obj);
						} else {
							String msg = json.getString("msg");
							T
									.showShort(getApplicationContext(), msg);
						}
					} catch (Exception e) {
						L.e(e.toString());
					}
				}
			});
		}

		// 解析json
		void parseOrderJson(JSONObject obj) {
			tv_car_use_way.setText(obj.optString("name"));
			tv_reserve_car_type.setText(obj.optString("typename") + "("
					+ obj.optString("feeincludes") + ")");
			// Keeps characters 0–9 and 11–15, so a value shaped "yyyy-MM-dd HH:mm:ss" shows as
			// "yyyy-MM-dd HH:mm". A string shorter than 16 characters throws, which ends in the
			// caller's catch.
			tv_departure_time.setText(obj.optString("departuretime").substring(
					0, 10)
					+ " "
					+ obj.optString("departuretime").substring(11, 16));
			//评价
			isRemark = obj.optString("isremark");
			// "0" shows the editable block and the submit button, and "1" shows the read-only
			// block. Any other value leaves both blocks and the button as the layout set them.
			if ("0".equals(isRemark)) {
				rb_no.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Dragging the editable rating to 0 snaps it back to 1, so the user cannot
						// pick zero stars.
						if (rating == 0) {
							rb_no.setRating(1);
						}
					}
				});
				ll_no_grade.setVisibility(View.VISIBLE);
				ll_has_grade.setVisibility(View.GONE);
				btn_submit.setVisibility(View.VISIBLE);
			}else if("1".equals(isRemark)) {
				ll_has_grade.setVisibility(View.VISIBLE);
				ll_no_grade.setVisibility(View.GONE);
				btn_submit.setVisibility(View.GONE);
				
				// The earlier comment and grade come from the intent extras, not from this
				// response.
				tv_remark_content.setText(getIntent().getExtras().getString("remarkcontent"));
				// Integer.valueOf needs a whole-number string: "4" works, while "4.0" or a missing
				// extra throws and ends in the caller's catch.
				rb_has.setRating(Integer.valueOf(getIntent().getExtras().getString("grade")));
				rb_has.setIsIndicator(true);
			}
		}
		
		/**
		 * Fills the read-only block from a remark object's "Score" (0 when absent) and "Content"
		 * fields.
		 */
		void parseRemark(JSONObject obj) {
			rb_has.setRating(obj.optInt("Score"));
			tv_remark_content.setText(obj.optString("Content"));
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_submit:
				String remarkContent = et_remark_content.getText().toString().trim();
				// Because trim runs first, whitespace-only text is rejected here, before any
				// dialog or request.
				if (TextUtils.isEmpty(remarkContent)) {
					T.showShort(getApplicationContext(), "评价内容不能为空");
					return;
				}
				mDialog = DialogUtil.getLoadingDialog(this);
				mDialog.show();
				// The cast drops any fraction, so a rating of 3.5 is sent as "3".
				String grade = String.valueOf((int)rb_no.getRating());
				String url = URLManage.UserRemarkManage();
				RequestParams params = new RequestParams();
				params.put("orderid", orderid);
				params.put("content", remarkContent);
				params.put("score", grade);
				params.put("uid", spUtil.getUserid());
				params.put("type", "1");
				params.put("verifyCode", spUtil.getkey());
				getData(url, params);
				break;
			default:
				break;
			}
		}
		
		// 取数据
		void getData(String url, RequestParams params) {
			// Pass-through to getDataByHttp, which performs the POST.
			getDataByHttp(url, params);
		}

		// 取数据 - http
		void getDataByHttp(String url, RequestParams params) {
			HttpUtil.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable e) {
					super.onFailure(statusCode, headers, responseBody, e);
					if (mDialog != null) {
						mDialog.dismiss();
					}
					if (statusCode == 0) {
						T.showShort(getApplicationContext(),
								R.string.http_failure);
					} else {
						T.showShort(getApplicationContext(),
								R.string.server_failure);
					}
				}

				@Override
				public void onSuccess(JSONObject json) {
					L.i(TAG, json.toString());
					if (mDialog != null) {
						mDialog.dismiss();
					}
					try {
						int resultcode = json.getInt("resultcode");
						if (resultcode == 0) {
							T.showShort(getApplicationContext(),"提交成功");
							// Hands result code 1 to a caller that started this screen for a
							// result, then closes it.
							setResult(1);
							finish();
						} else {
							String msg = json.getString("msg");
							T
									.showShort(getApplicationContext(), msg);
						}
					} catch (Exception e) {
						L.e(e.toString());
					}
				}
			});
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses only a dialog that is still showing. Nulling the field makes a late callback
		// skip its dismiss.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
