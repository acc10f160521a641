/*
 * Shows the fare breakdown and evaluation state of one order and links to related order screens.
 * onCreate reads orderid and jobNum from the launch intent, sends two GET requests with the same
 * credentials (order detail as type 0, remark as type 1) and shows a loading dialog. Each reply
 * goes from getDataByHttp to parseJson, which fills the shared fields and TextViews according to
 * the type. Button clicks then forward those fields to other activities. A payment screen that
 * returns result code 18 closes this one.
 */
package cn.zenbebex.android.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.HandletwicepayActivity;
import cn.zenbebex.android.activity.myinfo.EvaluateServiceActivity;
import cn.zenbebex.android.activity.myinfo.OrderDetialActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 付款和评价主界面
 * */
public class PayAndEvaluationActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Log tag used when parseJson catches an exception.
	 */
	private static final String TAG = PayAndEvaluationActivity.class.getSimpleName();
	
	/**
	 * Loading dialog shown in onCreate; whichever reply or failure arrives first dismisses it, so
	 * it can close while the other request is still pending.
	 */
	private Dialog mDialog;
	MApplication app;
	TitleView mTitle;
	
	Button serv_bt,bill_doubts_bt,collection_driver_bt, reservation_info_bt,talk_info_bt;
	Button two_payment;
	TextView tv_beyond_time,tv_beyond_mileage,tv_high_speed,tv_stop_driving,tv_airport,tv_start_empty_fee,tv_total_money,tv_unpaid_money,tv_end_empty_fee, tv_other_fee;
	RequestParams params;
	
	private ImageLoader imageLoader;
	Intent intent;
	private String orderid;
	private String jobNum;
	/**
	 * Set only by an order-detail reply; until then it is null and is passed as such to the
	 * payment screen.
	 */
	Double balance;
	/**
	 * Both money strings are formatted to two decimals, e.g. "12.5" becomes "12.50", or set to "0"
	 * when the value can't be parsed.
	 */
	private String totalmoney;
	private String unpaidmoney;
	private LinearLayout layout1,layout2, layout3;
	/**
	 * score and evaluationContent come from the remark reply, the rest from the order reply; they
	 * stay null until the matching reply is parsed.
	 */
	String beyond_time,beyond_mileage,high_speed,stop_driving, airport,emptycarmoney,score,evaluationContent,isremark;
	
	private static final int GET_ORDERINFO_SUCCESS =100;
	private static final int GET_ORDERINFO_ERROR =101;
	private static final int GET_ORDERREMARK_SUCCESS = 102;
	private static final int GET_ORDERREMARK_ERROR = 103;
	/**
	 * Result code that onActivityResult treats as a finished payment.
	 */
	private static final int TWICE_PAY_SUCCESS = 18;
	


	/**
	 * Dismisses the loading dialog on every dispatched message; the switch has only a default
	 * branch, so nothing else happens.
	 */
	Handler mHandler = new Handler()
	{
		public void dispatchMessage(Message msg) 
		{
			super.dispatchMessage(msg);
			if (mDialog!=null)
				mDialog.dismiss();
			switch (msg.what) 
			{

			default:
				break;
			}
			
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payandevaluation);
		
		app = MApplication.getInstance();
		serv_bt = (Button) findViewById(R.id.serv_bt);
		bill_doubts_bt = (Button) findViewById(R.id.bill_doubts_bt);
		collection_driver_bt = (Button) findViewById(R.id.collection_driver_bt);
		reservation_info_bt = (Button) findViewById(R.id.reservation_info__bt);
		talk_info_bt = (Button) findViewById(R.id.talk_info_bt);
		// A GONE view can't be clicked, so the talk_info_bt case in onClick is not reached while
		// it stays hidden.
		talk_info_bt.setVisibility(View.GONE);
		two_payment = (Button) findViewById(R.id.two_payment);
		tv_beyond_time= (TextView)findViewById(R.id.beyond_time);
		tv_beyond_mileage= (TextView)findViewById(R.id.beyond_mileage);
		tv_high_speed= (TextView)findViewById(R.id.high_speed);
		tv_stop_driving= (TextView)findViewById(R.id.stop_driving);
		tv_airport= (TextView)findViewById(R.id.airport);
		tv_start_empty_fee= (TextView)findViewById(R.id.emptycarmoney);
		tv_end_empty_fee= (TextView)findViewById(R.id.tv_end_empty_fee);
		tv_other_fee= (TextView)findViewById(R.id.tv_other_fee);
		tv_total_money= (TextView)findViewById(R.id.totalmoney);
		tv_unpaid_money= (TextView)findViewById(R.id.unpaidmoney);
		mTitle = (TitleView) findViewById(R.id.titleview);
		layout1=(LinearLayout) findViewById(R.id.linear1);
		layout2=(LinearLayout) findViewById(R.id.linear2);
		layout3=(LinearLayout) findViewById(R.id.linear3);
		serv_bt.setOnClickListener(this);
		bill_doubts_bt.setOnClickListener(this);
		collection_driver_bt.setOnClickListener(this);
		reservation_info_bt.setOnClickListener(this);
		talk_info_bt.setOnClickListener(this);
		two_payment.setOnClickListener(this);
		
		// Both extras are forwarded unchanged to the request params and to the started activities,
		// so a missing extra travels on as null.
		intent= getIntent();
		orderid =  intent.getStringExtra("orderid");
		jobNum =  intent.getStringExtra("jobNum");
		imageLoader = app.getImageLoader();
		
		mTitle.setTitle("付款和评价");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		
		// Each request gets its own params object holding the same three keys; the last argument
		// (0 or 1) picks the branch parseJson runs for that reply.
		params = new RequestParams();
		params.put("verifycode", app.getmSpUtil().getkey());
		params.put("userid", app.getmSpUtil().getUserid());
		params.put("orderid", orderid);
		getData(params, false, URLManage.GetOrderDetail(),0);
		params = new RequestParams();
		params.put("verifycode", app.getmSpUtil().getkey());
		params.put("userid", app.getmSpUtil().getUserid());
		params.put("orderid", orderid);
		getData(params, false, URLManage.UserRemarkDetail(),1);
		
		mDialog = DialogUtil.getLoadingDialog(PayAndEvaluationActivity.this);
		mDialog.show();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Started for result with request code 0; balance and unpaidmoney are null if the order
		// reply has not been parsed yet.
		case R.id.two_payment:
			Intent mIntent= new Intent(PayAndEvaluationActivity.this,HandletwicepayActivity.class);
			mIntent.putExtra("orderid",orderid);
			mIntent.putExtra("balance", balance);
			mIntent.putExtra("orderMoney", unpaidmoney);
			startActivityForResult(mIntent, 0);
			break;
		case R.id.serv_bt:
			Intent jIntent= new Intent(PayAndEvaluationActivity.this,EvaluateServiceActivity.class);
			jIntent.putExtra("orderid",orderid);
			jIntent.putExtra("remarkcontent",evaluationContent);
			jIntent.putExtra("grade",score);
			jIntent.putExtra("isremark",isremark);
			startActivity(jIntent);
			break;
		// Request code 1 is ignored: onActivityResult checks only resultCode.
		case R.id.reservation_info__bt:
			Intent kIntent= new Intent(PayAndEvaluationActivity.this,OrderDetialActivity.class);
			kIntent.putExtra("orderid",orderid);
			startActivityForResult(kIntent, 1);
			break;
		case R.id.talk_info_bt:
			Intent lIntent= new Intent(PayAndEvaluationActivity.this,ChattingRecordsActivity.class);
			lIntent.putExtra("orderid",orderid);
			lIntent.putExtra("jobNum",jobNum);
			startActivity(lIntent);
			break;
		case R.id.bill_doubts_bt:
			Intent dIntent= new Intent(PayAndEvaluationActivity.this,BillDoubtsActivity.class);
			dIntent.putExtra("orderid",orderid);
			startActivity(dIntent);
			break;	
		case R.id.collection_driver_bt:
			Intent hIntent= new Intent(PayAndEvaluationActivity.this,CarInfoActivity.class);
			hIntent.putExtra("orderid",orderid);
			hIntent.putExtra("jobNum", jobNum);
			startActivity(hIntent);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The bynet flag is ignored; every call goes straight to the HTTP request.
	 */
	void getData(RequestParams params,Boolean bynet,String url,int type){
		getDataByHttp(url, params, type);
	}
	
	/**
	 * 从服务器获取订单数据
	 */
	void getDataByHttp(String url,RequestParams params,int type){
		
		HttpUtil.get(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) 
			{
				// A status code of 0 means no HTTP response arrived, so the network-failure
				// message is shown; any other code shows the server-failure message.
				super.onFailure(statusCode, headers, responseString, throwable);
				if (mDialog!=null)
					mDialog.dismiss();
				if (statusCode==0){
					T.showShort(getApplicationContext(), R.string.http_failure);
				}else
					T.showShort(getApplicationContext(), R.string.server_failure);
			};
			
			@Override
			public void onSuccess(JSONObject response) {
				L.i("json", ""+response.toString());
				if (mDialog!=null)
					mDialog.dismiss();
				String jsonStr = response.toString();
				// The type captured from the enclosing call tells parseJson which reply shape to
				// expect.
				parseJson(jsonStr, type);
				
			}
		});	
	}

	/**
	 * type 0 parses an order-detail reply and type 1 parses a remark reply. Any parse exception is
	 * logged and shown to the user as a short message.
	 */
	void parseJson(String josnStr,int type){
		if (mDialog!=null)
			mDialog.dismiss();
		try {
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			// A non-zero resultcode leaves every field and view unchanged and shows no message.
			if (resultcode==0){
				switch (type) {
				case 0:
					JSONObject data = json.getJSONObject("order");
					// getDouble sits outside the inner try, so a missing or non-numeric balance
					// aborts the whole branch into the outer catch.
					balance= data.getDouble("balance");
					// The inner try keeps a bad money string such as "abc" from aborting the
					// branch; both values fall back to "0" and the fee lines are still filled.
					try {
						unpaidmoney=String.format("%.2f", Double.valueOf(data.getString("unpaidmoney")));
						totalmoney=String.format("%.2f", Double.valueOf(data.getString("totalmoney")));
					} catch (Exception e) {
						unpaidmoney="0";
						totalmoney="0";
					}
					isremark = data.getString("isremark");
				
					JSONObject info = json.getJSONObject("extinfo");
					// optString yields an empty string for a missing key, so that label shows only
					// "元".
					beyond_time= info.optString("overminutmoney");
					beyond_mileage = info.optString("overkmmoney");
					high_speed = info.optString("highwaymoney");
					stop_driving= info.optString("carstopmoney");
					airport = info.optString("airportmoney");
					// getString throws when emptycarmoney is absent, which skips every setText
					// below; the value itself is stored but not displayed.
					emptycarmoney= info.getString("emptycarmoney");
					tv_beyond_time.setText(beyond_time +"元");
					tv_beyond_mileage.setText(beyond_mileage +"元");
					tv_high_speed.setText(high_speed +"元");
					tv_stop_driving.setText(stop_driving +"元");
					tv_airport.setText(airport +"元");
					tv_start_empty_fee.setText(info.optString("startemptyfee") +"元");
					tv_end_empty_fee.setText(info.optString("endemptyfee") +"元");
					tv_other_fee.setText(info.optString("otherfee") +"元");
					tv_total_money.setText(totalmoney +"元");
					tv_unpaid_money.setText(unpaidmoney +"元");
					break;
				case 1:
					// The remark reply must also contain an order object; without one the
					// exception skips reading score and content.
					json.getJSONObject("order");
					JSONObject result = json.getJSONObject("remark");
					// Keys here are capitalized, unlike those in the order reply.
					score= result.getString("Score");
					evaluationContent= result.getString("Content");
					break;
				default:
					break;
				}

			}
		} catch (Exception e) {
			L.e(TAG, e.toString());
			T.showShort(getApplicationContext(), R.string.server_failure);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any started activity returning 18 closes this screen, whatever the request code.
		if(resultCode == TWICE_PAY_SUCCESS){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing before release keeps the dialog window from outliving the activity; setting
		// it to null makes later HTTP callbacks skip their dismiss.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
