/*
 * Shows a confirmation screen for a car-use booking passed in as a serialized PickUpBean. The user
 * can adjust passenger count, coupon or voucher, invoice and remark, then submit the order to the
 * server. onCreate reads the bean, binds views in findView and fills a summary table in initTable.
 * It then optionally requests a fare estimate and an automatic coupon. Every selection is written
 * back onto the same pickUp object, which pickUp() turns into request parameters. One
 * loading-dialog field is shared by the three requests that show a dialog, and onDestroy dismisses
 * it.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.PickUpBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.CarUseWay;
import cn.zenbebex.android.util.CouponPick;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.InvoicePick;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.util.VouchersPick;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All clickable rows, links and the submit button share this single listener, and onClick tells
 * them apart by view id.
 */
public class SubOrderActivity extends Activity implements View.OnClickListener{

	private MApplication app;
	private Dialog mDialog;
	/**
	 * onActivityResult accepts this result code, together with request code 5, as the signal that
	 * an invoice was added; the returned extras then fill the invoice row.
	 */
	protected static final int ADD_INVOICE_SUCCESS = 10;
	private EditText et_remark;
	private TableLayout tableLayout;
	/**
	 * The order being built; onCreate sets it from the launching intent, and each picker and the
	 * remark field update it before submission.
	 */
	PickUpBean pickUp;
	private TextView tv_passageNum,tv_coupon_sinnper,tv_bill,tv_vouchers_sinnper;
	private TextView tipsTv,estimatePrice_tv,tv_fee_detial;
	private ProgressBar estimatePrice_pb;
	private TableRow invoice_tr;
	private TableRow passangerNum_sinnper, coupon_sinnper,vouchers_sinnper,bill_sinnper;
	private Button sub_order_bt;
	private TextView tv_order_estimate_cost,tv_question;
	/**
	 * Expanded cancellation-fee notice, rendered as HTML when the tips view is toggled open; it
	 * ends with a highlighted prompt for collapsing it again.
	 */
	private String tipString="<font color=\"#FFBF00\">友情提示：</font>如果您因自身原因取消已派车的订单，会视情况产生手续费。<br/>随叫随到用车方式扣费说明：<br/>1.派车后取消订单，均扣除全部预付费用。<br/>其他用车方式扣费说明：<br/>1.市区、郊区用户在出发时间前一小时之前取消订单，不扣除手续费。县区用户在出发时间前两小时之前取消订单，不扣除手续费。<br/>2.市区、郊区用户在出发时间前一小时之内取消订单，扣除预付车费的10%。县区用户在出发时间前两小时之内取消订单，扣除预付车费的10%。<br/>3.当司机到达出发地点后，用户在出发时间后一小时之内未上车并取消订单，扣除预付车费的40%。<br/>4.当司机到达出发地点后，用户在出发时间后一小时之后仍未上车并取消订单，扣除预付车费的50%。<br/>5.当乘客上车，且司机开始服务后，用户取消订单，扣除全部预付车费。<font color=\"#FFBF00\">收起</font>";
	/**
	 * Collapsed form of the notice, shown first; it ends with a highlighted prompt that opens the
	 * full rules.
	 */
	private String tipStringShort="<font color=\"#FFBF00\">友情提示：</font>如果您因自身原因取消已派车的订单，会视情况产生手续费。<font color=\"#FFBF00\">查看扣费规则</font>";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_order);
		app = MApplication.getInstance();
		// The intent must carry this extra, because onCreate, findView and initTable all
		// dereference pickUp directly.
		pickUp=(PickUpBean) getIntent().getSerializableExtra("pickUp");
		// findView must run before initTable: initTable may make tv_fee_detial visible, and that
		// view is only bound here.
		findView();
		initTable();
		// An estimate is requested only when the order has a drop-off position; otherwise the
		// progress bar and estimate text are hidden and stay hidden.
		if(!TextUtils.isEmpty(pickUp.getEndposition())){
			getEstimatePrice(pickUp.getRentcarID(),pickUp.getOrderMoney(),pickUp.getMapposition(),pickUp.getDepartureCityName(),pickUp.getEndposition(),pickUp.getTargetCityName());
		}else{
			estimatePrice_pb.setVisibility(View.GONE);
			estimatePrice_tv.setVisibility(View.GONE);
		}
				
		tv_order_estimate_cost.setText("订单金额："+pickUp.getOrderMoney()+"元");
		// Auto-picking a coupon is a stored user preference; when it is off, the coupon row keeps
		// its layout text until the user picks one.
		if(app.getmSpUtil().getAutoChoiceCoupon()){
			getCoupons(pickUp.getOrderMoney());
		}
		
			
	}
	
	void findView() {
		tv_order_estimate_cost=(TextView) findViewById(R.id.tv_order_estimate_cost);
		tv_question=(TextView) findViewById(R.id.tv_question);
		tv_question.setOnClickListener(this);
		
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.dingdanqueren);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				// Same confirmation as the hardware back key in onKeyDown, so both exits ask
				// before discarding the booking.
				DialogUtil.getTipsDialog(SubOrderActivity.this, "提示", "返回后将不能保存您的用车信息，确定要返回吗？", new DialogUtil.OnClickButtonListener() {

					@Override
					public void ok(Bundle bundle) {
						
						finish();
					}

					@Override
					public void cancel() {
						
					}
				}).show();
				
			}
		});
		et_remark = (EditText) findViewById(R.id.et_remark);
		// Pre-fills any remark already stored on the bean; onClick copies the field back only when
		// the order is submitted.
		et_remark.setText(pickUp.getRemarks());
		et_remark.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from intercepting the gesture while the remark field is
				// touched; returning false leaves normal touch handling to the field itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		tableLayout=(TableLayout) findViewById(R.id.tableLayout);
		invoice_tr=(TableRow) findViewById(R.id.invoice_tr);
		
		tipsTv=(TextView) findViewById(R.id.tips);
		// The tag records which notice is showing: true means the short form, and the tips branch
		// of onClick flips it on each tap.
		tipsTv.setVisibility(View.GONE);//开关在此打开
		tipsTv.setTag(true);
		tipsTv.setText(Html.fromHtml(tipStringShort));
		tipsTv.setOnClickListener(this);
		
		passangerNum_sinnper=(TableRow) findViewById(R.id.passangerNum_sinnper);
		coupon_sinnper=(TableRow) findViewById(R.id.coupon_sinnper);
		vouchers_sinnper=(TableRow) findViewById(R.id.vouchers_sinnper);
		bill_sinnper=(TableRow) findViewById(R.id.bill_sinnper);
		// While this row is hidden its click listener never fires, so the invoice can only be set
		// through onActivityResult.
		bill_sinnper.setVisibility(View.GONE);//开关在此打开
		sub_order_bt=(Button) findViewById(R.id.sub_order_bt);
		
		passangerNum_sinnper.setOnClickListener(this);
		coupon_sinnper.setOnClickListener(this);
		bill_sinnper.setOnClickListener(this);
		vouchers_sinnper.setOnClickListener(this);
		sub_order_bt.setOnClickListener(this);
		
		
		tv_passageNum=(TextView) findViewById(R.id.tv_passageNum);
		tv_coupon_sinnper=(TextView) findViewById(R.id.tv_coupon_sinnper);
		tv_bill=(TextView) findViewById(R.id.tv_bill);
		tv_vouchers_sinnper=(TextView) findViewById(R.id.tv_vouchers_sinnper);
		estimatePrice_pb=(ProgressBar) findViewById(R.id.estimatePrice_pb);
		estimatePrice_tv=(TextView) findViewById(R.id.estimatePrice_tv);
		
		tv_fee_detial=(TextView) findViewById(R.id.tv_fee_detial);
		tv_fee_detial.setOnClickListener(this);
		
		
		// The passenger count is kept as a string on the bean and shown with a person suffix, e.g.
		// "2" becomes "2人".
		tv_passageNum.setText(pickUp.getPassangerNum()+"人");
	
	}
	/**
	 * Appends label/value rows to the summary table according to the car-use code. Cases 1 and 3
	 * to 7 add the drop-off city and address only when an end position exists, and only then
	 * reveal the fee-detail link. Case 2 always adds both rows and leaves the link as it is. Any
	 * other code adds no rows at all.
	 */
	void initTable(){
		switch (pickUp.getCaruseway()) {
		case 1:
			tableLayout.addView(initTableRow("用车方式：",CarUseWay.code2Str(pickUp.getCaruseway())));
			tableLayout.addView(initTableRow("乘车人员：",pickUp.getPassangerName()+"("+pickUp.getPassangerTel()+")"));
			tableLayout.addView(initTableRow("预定车型：",pickUp.getRentcarName()));
			tableLayout.addView(initTableRow("上车时间：", pickUp.getDepartureTime()));
			tableLayout.addView(initTableRow("上车城市：",pickUp.getDepartureCityName()));
			tableLayout.addView(initTableRow("上车地址：", pickUp.getStartDetail()));
			if(!TextUtils.isEmpty(pickUp.getEndposition())){
				tableLayout.addView(initTableRow("下车城市：",pickUp.getTargetCityName()));
				tableLayout.addView(initTableRow("下车地址：", pickUp.getArriveAdress()));
				tv_fee_detial.setVisibility(View.VISIBLE);
			}
			// The orderer's name and phone come from stored preferences rather than from the bean,
			// so they reflect the logged-in account.
			tableLayout.addView(initTableRow("下订单人：",app.getmSpUtil().getRealname()+"("+app.getmSpUtil().getTel()+")"));
			tableLayout.addView(initTableRow("订单金额：",pickUp.getOrderMoney()+"元"));
			tableLayout.addView(initTableRow("订单详情：",pickUp.getOrderInfo()));		
			break;
		case 2:
			tableLayout.addView(initTableRow("用车方式：",CarUseWay.code2Str(pickUp.getCaruseway())));
			tableLayout.addView(initTableRow("乘车人员：",pickUp.getPassangerName()+"("+pickUp.getPassangerTel()+")"));
			tableLayout.addView(initTableRow("预定车型：",pickUp.getRentcarName()));
			tableLayout.addView(initTableRow("上车时间：", pickUp.getDepartureTime()));
			tableLayout.addView(initTableRow("上车城市：",pickUp.getDepartureCityName()));
			tableLayout.addView(initTableRow("上车地址：", pickUp.getStartDetail()));
			tableLayout.addView(initTableRow("下车城市：",pickUp.getTargetCityName()));
			tableLayout.addView(initTableRow("下车地址：", pickUp.getArriveAdress()));
			tableLayout.addView(initTableRow("下订单人：",app.getmSpUtil().getRealname()+"("+app.getmSpUtil().getTel()+")"));
			tableLayout.addView(initTableRow("订单金额：",pickUp.getOrderMoney()+"元"));
			tableLayout.addView(initTableRow("订单详情：",pickUp.getOrderInfo()));		
			break;
		case 3:
			tableLayout.addView(initTableRow("用车方式：",CarUseWay.code2Str(pickUp.getCaruseway())));
			tableLayout.addView(initTableRow("乘车人员：",pickUp.getPassangerName()+"("+pickUp.getPassangerTel()+")"));
			tableLayout.addView(initTableRow("预定车型：",pickUp.getRentcarName()));
			tableLayout.addView(initTableRow("上车时间：", pickUp.getDepartureTime()));
			tableLayout.addView(initTableRow("上车城市：",pickUp.getDepartureCityName()));
			tableLayout.addView(initTableRow("上车地址：", pickUp.getStartDetail()));
			if(!TextUtils.isEmpty(pickUp.getEndposition())){
				tableLayout.addView(initTableRow("下车城市：",pickUp.getTargetCityName()));
				tableLayout.addView(initTableRow("下车地址：", pickUp.getArriveAdress()));
				tv_fee_detial.setVisibility(View.VISIBLE);
			}
			tableLayout.addView(initTableRow("下订单人：",app.getmSpUtil().getRealname()+"("+app.getmSpUtil().getTel()+")"));
			tableLayout.addView(initTableRow("订单金额：",pickUp.getOrderMoney()+"元"));
			tableLayout.addView(initTableRow("订单详情：",pickUp.getOrderInfo()));
			break;
		case 4:
			tableLayout.addView(initTableRow("用车方式：",CarUseWay.code2Str(pickUp.getCaruseway())));
			tableLayout.addView(initTableRow("乘车人员：",pickUp.getPassangerName()+"("+pickUp.getPassangerTel()+")"));
			tableLayout.addView(initTableRow("预定车型：",pickUp.getRentcarName()));
			tableLayout.addView(initTableRow("上车时间：", pickUp.getDepartureTime()));
			tableLayout.addView(initTableRow("上车城市：",pickUp.getDepartureCityName()));
			tableLayout.addView(initTableRow("上车地址：", pickUp.getStartDetail()));
			if(!TextUtils.isEmpty(pickUp.getEndposition())){
				tableLayout.addView(initTableRow("下车城市：",pickUp.getTargetCityName()));
				tableLayout.addView(initTableRow("下车地址：", pickUp.getArriveAdress()));
				tv_fee_detial.setVisibility(View.VISIBLE);
			}
			tableLayout.addView(initTableRow("下订单人：",app.getmSpUtil().getRealname()+"("+app.getmSpUtil().getTel()+")"));
			tableLayout.addView(initTableRow("订单金额：",pickUp.getOrderMoney()+"元"));
			tableLayout.addView(initTableRow("订单详情：",pickUp.getOrderInfo()));
			break;
		case 5:
			tableLayout.addView(initTableRow("用车方式：",CarUseWay.code2Str(pickUp.getCaruseway())));
			tableLayout.addView(initTableRow("乘车人员：",pickUp.getPassangerName()+"("+pickUp.getPassangerTel()+")"));
			tableLayout.addView(initTableRow("预定车型：",pickUp.getRentcarName()));
			tableLayout.addView(initTableRow("上车时间：", pickUp.getDepartureTime()));
			tableLayout.addView(initTableRow("上车城市：",pickUp.getDepartureCityName()));
			tableLayout.addView(initTableRow("上车地址：", pickUp.getStartDetail()));
			if(!TextUtils.isEmpty(pickUp.getEndposition())){
				tableLayout.addView(initTableRow("下车城市：",pickUp.getTargetCityName()));
				tableLayout.addView(initTableRow("下车地址：", pickUp.getArriveAdress()));
				tv_fee_detial.setVisibility(View.VISIBLE);
			}
			tableLayout.addView(initTableRow("下订单人：",app.getmSpUtil().getRealname()+"("+app.getmSpUtil().getTel()+")"));
			tableLayout.addView(initTableRow("订单金额：",pickUp.getOrderMoney()+"元"));
			tableLayout.addView(initTableRow("订单详情：",pickUp.getOrderInfo()));
			break;
		case 6:
			tableLayout.addView(initTableRow("用车方式：",CarUseWay.code2Str(pickUp.getCaruseway())));
			tableLayout.addView(initTableRow("乘车人员：",pickUp.getPassangerName()+"("+pickUp.getPassangerTel()+")"));
			tableLayout.addView(initTableRow("预定车型：",pickUp.getRentcarName()));
			tableLayout.addView(initTableRow("上车时间：", pickUp.getDepartureTime()));
			tableLayout.addView(initTableRow("上车城市：",pickUp.getDepartureCityName()));
			tableLayout.addView(initTableRow("上车地址：", pickUp.getStartDetail()));
			if(!TextUtils.isEmpty(pickUp.getEndposition())){
				tableLayout.addView(initTableRow("下车城市：",pickUp.getTargetCityName()));
				tableLayout.addView(initTableRow("下车地址：", pickUp.getArriveAdress()));
				tv_fee_detial.setVisibility(View.VISIBLE);
			}
			tableLayout.addView(initTableRow("下订单人：",app.getmSpUtil().getRealname()+"("+app.getmSpUtil().getTel()+")"));
			tableLayout.addView(initTableRow("订单金额：",pickUp.getOrderMoney()+"元"));
			tableLayout.addView(initTableRow("订单详情：",pickUp.getOrderInfo()));
			break;
		case 7:
			tableLayout.addView(initTableRow("用车方式：",CarUseWay.code2Str(pickUp.getCaruseway())));
			tableLayout.addView(initTableRow("乘车人员：",pickUp.getPassangerName()+"("+pickUp.getPassangerTel()+")"));
			tableLayout.addView(initTableRow("预定车型：",pickUp.getRentcarName()));
			tableLayout.addView(initTableRow("上车时间：", pickUp.getDepartureTime()));
			tableLayout.addView(initTableRow("上车城市：",pickUp.getDepartureCityName()));
			tableLayout.addView(initTableRow("上车地址：", pickUp.getStartDetail()));
			if(!TextUtils.isEmpty(pickUp.getEndposition())){
				tableLayout.addView(initTableRow("下车城市：",pickUp.getTargetCityName()));
				tableLayout.addView(initTableRow("下车地址：", pickUp.getArriveAdress()));
				tv_fee_detial.setVisibility(View.VISIBLE);
			}
			tableLayout.addView(initTableRow("下订单人：",app.getmSpUtil().getRealname()+"("+app.getmSpUtil().getTel()+")"));
			tableLayout.addView(initTableRow("订单金额：",pickUp.getOrderMoney()+"元"));
			tableLayout.addView(initTableRow("订单详情：",pickUp.getOrderInfo()));
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Builds a two-cell row: a label and a value, both black, 16sp and padded 5px above and below.
	 * The value may wrap onto several lines, so long addresses stay inside the table.
	 */
	TableRow initTableRow(String title,String value){
		//创建一个TableRow
		TableRow tableRow=new TableRow(this);
		//创建一个TextView
		TextView textView1=new TextView(this);
		textView1.setText(title);
		textView1.setTextSize(16);
		textView1.setTextColor(getResources().getColor(R.color.black));
		textView1.setPadding(0,5,0,5);
		//把TextView控件加入到TableRow中
		tableRow.addView(textView1);
		
		TextView textView2=new TextView(this);
		textView2.setText(value);
		textView2.setTextSize(16);
		textView2.setPadding(0,5,0,5);
		textView2.setTextColor(getResources().getColor(R.color.black));
		textView2.setSingleLine(false);
		tableRow.addView(textView2);
		
		return tableRow;
	}

	/**
	 * Requests the estimated fare for the chosen car and route. The progress bar stays visible
	 * until setEstimatePrice replaces it with the result or the failure text.
	 */
	private void getEstimatePrice(String rentCarID,String orderMoney,String startPostion,String startCity,String overPosition,String overCity){
		estimatePrice_pb.setVisibility(View.VISIBLE);
		String urlString = URLManage.GetEstimatePrice();
		RequestParams params = new RequestParams();
		// Every occurrence of that suffix text is removed from the departure city before sending,
		// e.g. "X市区" is sent as "X"; the destination city is sent unchanged.
		startCity = startCity.replace("市区", "");
		params.put("rentCarID", rentCarID);
		params.put("orderMoney", orderMoney);
		params.put("startPostion", startPostion);
		params.put("startCity", startCity);
		params.put("overPosition", overPosition);
		params.put("overCity", overCity);
		// Only a JSON object reply is acted on; an array reply is ignored, which leaves the
		// progress bar showing.
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(JSONArray arg0) {}

			@Override
			public void onFailure(Throwable arg0) {
				L.d(arg0.getMessage());
				setEstimatePrice("获取失败");
			};
			
			@Override
			public void onFinish(){}
			
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				try {
					String resultcode = json.optString("resultcode");
					// The result code is compared as a string. The breakdown fields are
					// overwritten only on "0", so any other code keeps whatever they held before
					// and just shows the failure text.
					if("0".equals(resultcode)){
						result = json.optString("result");
						feeIncludes = json.optString("feeIncludes");
						km = json.optString("km");
						hour = json.optString("hour");
						overkm = json.optString("overkm");
						overhour = json.optString("overhour");
						perkm = json.optString("perkm");
						perhour = json.optString("perhour");
						startprice = json.optString("startprice");
						// result is the total used for the on-screen estimate; the other fields
						// feed only the fee-detail screen.
						setEstimatePrice(result);
					}else{
						setEstimatePrice("获取失败");
					}
				} catch (Exception e) {
					// If anything here throws, setEstimatePrice is not reached, and the progress
					// bar remains visible.
					L.e(e.toString());
				}
				
			}
		});
	}
	
	//根据任务执行结果设置ui
	void setEstimatePrice(String price){
		// The failure text doubles as a sentinel. On it the line reads "预估费用：获取失败" with no
		// currency suffix and the fee-detail link is left alone. Any other value, e.g. "120",
		// becomes "预估费用：120元" and reveals the link.
		estimatePrice_pb.setVisibility(View.GONE);
		estimatePrice_tv.setVisibility(View.VISIBLE);
		if("获取失败".equals(price)){
			estimatePrice_tv.setText("预估费用："+price);
		}else{
			tv_fee_detial.setVisibility(View.VISIBLE);
			estimatePrice_tv.setText("预估费用："+price+"元");
		}
		
	}
	
	/**
	 * Fetches explanatory text from the given URL behind a loading dialog and shows it in a result
	 * dialog whose buttons do nothing beyond closing it.
	 */
	void getTip(String urlString){

		
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		HttpUtil.get(urlString, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog != null){
					mDialog.dismiss();
				}
				// A status of 0 is treated as a connection failure, and any other status as a
				// server failure.
				if(statusCode==0)
					T.showShort(SubOrderActivity.this, R.string.http_failure);
				else
					T.showShort(SubOrderActivity.this, R.string.server_failure);
			}
			@Override
			public void onSuccess(JSONObject json) {
				
				if(mDialog != null){
					mDialog.dismiss();
				}
				
				L.i("json", json.toString());
				
				// Code 0 with non-empty data shows the text. Code 0 with empty data gets the
				// generic server-failure toast, and any other code shows the server's own msg.
				if(json.optInt("resultcode")==0){
					if(!TextUtils.isEmpty(json.optString("data"))){
						DialogUtil.getResultDialog(SubOrderActivity.this, "提示", json.optString("data"), new DialogUtil.OnClickButtonListener() {

							@Override
							public void ok(Bundle bundle) {
								
							}

							@Override
							public void cancel() {
								
								
							}
						}).show();
						
					}else{
						T.showShort(SubOrderActivity.this, R.string.server_failure);
					}
				}else{
					T.showShort(SubOrderActivity.this, json.optString("msg"));
				}
				
				
			}

			
		});
	}
	
	//订单详情明细
	String result;   //所有费用包含起步价
	/**
	 * Estimate breakdown copied from the last successful estimate reply and forwarded unchanged to
	 * the fee-detail screen; each field stays null until such a reply arrives.
	 */
	String feeIncludes;
	String km;       //包含多少公里
	String hour;	  //包含多少小时
	String overkm;
	String overhour;
	
	String perkm;
	String perhour;
	String startprice; //起步价
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.sub_order_bt:
			// The remark field has no change listener, so its text is copied onto the bean here,
			// right before the request is built.
			pickUp.setRemarks(et_remark.getText().toString());
			pickUp();
			break;
		case R.id.tv_fee_detial:
			Intent intent=new Intent(SubOrderActivity.this,FeeDetialActivity.class);
			// The total goes out as fee_total and the start price as fee_go, while fee_empty is
			// always "0".
			intent.putExtra("fee_total", result);
			intent.putExtra("fee_go", startprice);
			intent.putExtra("fee_include", feeIncludes);
			intent.putExtra("fee_use_km", km);
			intent.putExtra("fee_use_time", hour);
			intent.putExtra("fee_over_km", overkm);
			intent.putExtra("perhour", perhour);
			intent.putExtra("perkm", perkm);
			intent.putExtra("fee_over_hour", overhour);
			intent.putExtra("fee_empty", "0");
			startActivity(intent);
			
			break;
		case R.id.passangerNum_sinnper:
			
			// The dialog's upper limit is the bean's maximum passenger count, and the chosen int
			// is stored back as a string.
			DialogUtil.getPassengerNum(this, new DialogUtil.OnClickButtonListener() {
				
				@Override
				public void ok(Bundle bundle) {
					int value = bundle.getInt("value");
					pickUp.setPassangerNum(""+value);
					tv_passageNum.setText(value+"人");
				}

				@Override
				public void cancel() {
					
				}
			}, pickUp.getMaxpassangerNum()).show();
			
			break;
		case R.id.coupon_sinnper:
			// Coupons and vouchers are mutually exclusive: the coupon picker opens only while no
			// voucher id is set, and the voucher branch checks the reverse.
			if(TextUtils.isEmpty(pickUp.getVouchersID())){
				new CouponPick(pickUp.getRentcarID()).show(SubOrderActivity.this,new DialogUtil.OnClickButtonListener() {
					
					@Override
					public void ok(Bundle bundle) {
						// A null bundle means the user cleared the choice. The id is then reset to
						// an empty string, which the voucher check treats as no coupon. A pick
						// named "A" costing "10" shows as "A10元".
						if(bundle!=null){
							String cost = bundle.getString("cost");
							String id = bundle.getString("id");
							String name = bundle.getString("name");
							tv_coupon_sinnper.setText(name+cost+"元");
							pickUp.setCouponID(id);
						}else{
							tv_coupon_sinnper.setText("");
							pickUp.setCouponID("");
						}
						
					}
					
					@Override
					public void cancel() {
					}
				});
			}else{
				T.showShort(getApplicationContext(), "优惠券和代金券不可同时使用");
			}
			
						
			break;
		case R.id.vouchers_sinnper:
			// Mirror of the coupon check. An empty or null coupon id counts as none, so clearing a
			// coupon unlocks the voucher picker.
			if(TextUtils.isEmpty(pickUp.getCouponID())){
				new VouchersPick().show(SubOrderActivity.this, new DialogUtil.OnClickButtonListener() {
					
					@Override
					public void ok(Bundle bundle) {
						if(bundle!=null){
							String cost = bundle.getString("cost");
							String id = bundle.getString("id");
							tv_vouchers_sinnper.setText(cost+"元");
							pickUp.setVouchersID(id);
						}else{
							tv_vouchers_sinnper.setText("");
							pickUp.setVouchersID("");
						}
						
					}
					
					@Override
					public void cancel() {
					}
				});
			}else{
				T.showShort(getApplicationContext(), "优惠券和代金券不可同时使用");
			}
			
			break;
		case R.id.bill_sinnper:
			new InvoicePick().show(this, new DialogUtil.OnClickButtonListener() {
				
				@Override
				public void ok(Bundle bundle) {
					// As with coupons, a null bundle clears the invoice text and id.
					if(bundle!=null){
						String InvoiceHead = bundle.getString("InvoiceHead");
						String Id = bundle.getString("Id");
						tv_bill.setText(InvoiceHead);
						pickUp.setInvoiceID(Id);
					}else{
						tv_bill.setText("");
						pickUp.setInvoiceID("");
					}
					
				}
				
				@Override
				public void cancel() {
					
				}
			});
			break;
		case R.id.tips:
			// A true tag means the short notice is showing, so this tap expands it. The tag is
			// flipped so the next tap collapses it.
			if((Boolean)tipsTv.getTag()){//展开
				tipsTv.setText(Html.fromHtml(tipString));
				tipsTv.setTag(false);
			}else{
				tipsTv.setText(Html.fromHtml(tipStringShort));
				tipsTv.setTag(true);
			}
			break;
		case R.id.tv_question:
			getTip(URLManage.getCouponTips());
			break;

		default:
			break;
		}

		
	}
	
	//获取优惠券
	void getCoupons(String money){
		// Fetches coupons usable for this car with the stored user id and key. On success it
		// auto-selects the first one returned.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String urlString = URLManage.GetCouponForOrderNew();
		RequestParams params = new RequestParams();
		params.put("userid", app.getmSpUtil().getUserid());
		params.put("verifycode", app.getmSpUtil().getkey());
		params.put("rentcarid", pickUp.getRentcarID());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog != null){
					mDialog.dismiss();
				}
				if(statusCode==0)
					T.showShort(SubOrderActivity.this, R.string.http_failure);
				else
					T.showShort(SubOrderActivity.this, R.string.server_failure);
			}
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if(mDialog != null){
					mDialog.dismiss();
				}
				
				int resultcode = json.optInt("resultcode");
				
				if(resultcode==0){
					JSONArray jsonArr = json.optJSONArray("data");
					// The first coupon is taken only when no voucher is chosen and the list is
					// non-empty. Otherwise the row shows the choose prompt and the coupon id is
					// cleared. A non-zero result code changes nothing apart from closing the
					// dialog.
					if(TextUtils.isEmpty(pickUp.getVouchersID())&&jsonArr!=null&&jsonArr.length()>0){
						JSONObject data=jsonArr.optJSONObject(0);
						String cost = data.optString("cost");
						String id = data.optString("id");
						String name = data.optString("name");
						tv_coupon_sinnper.setText(name+cost+"元");
						pickUp.setCouponID(id);
					}else{
						tv_coupon_sinnper.setText("请选择");
						pickUp.setCouponID("");
					}
					
					
				}
			}
		});
		
	}
	
	/**
	 * Submits the order built from every field on pickUp plus the stored user id and key. The
	 * reply then sends the user to login, to the success screen or to an error toast.
	 */
	void pickUp(){
		
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		
		String urlString = URLManage.SubOrder();
		RequestParams params = new RequestParams();
		params.put("userid", app.getmSpUtil().getUserid());
		params.put("airporoID", pickUp.getAirporoID());
		params.put("rentcarID", pickUp.getRentcarID());
		params.put("flightNo", pickUp.getFlightNo());
		params.put("departureCityID", pickUp.getDepartureCityID());
		params.put("startDetail", pickUp.getStartDetail());
		params.put("departureTime", pickUp.getDepartureTime());
		params.put("mapposition", pickUp.getMapposition());
		params.put("targetCityID", pickUp.getTargetCityID());
		params.put("arriveAdress", pickUp.getArriveAdress());
		params.put("endposition", pickUp.getEndposition());
		params.put("passangerName", pickUp.getPassangerName());
		params.put("passangerTel", pickUp.getPassangerTel());
		params.put("passangerNum", pickUp.getPassangerNum());
		params.put("couponID", pickUp.getCouponID());
		params.put("vouchersID", pickUp.getVouchersID());
		params.put("invoiceID", pickUp.getInvoiceID());
		params.put("SMSReceiver", pickUp.getSMSReceiver());
		params.put("remarks", pickUp.getRemarks());
		params.put("verifycode", app.getmSpUtil().getkey());
		params.put("useHour", pickUp.getUseHour());
		params.put("ticketNum", pickUp.getTicketNum());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode,
					Header[] headers, String responseBody, Throwable e) {
				
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog != null){
					mDialog.dismiss();
				}
				// A status of 0 is treated as a connection failure and any other as a server
				// failure, shown as long toasts here.
				if(statusCode==0)
					T.showLong(getApplicationContext(), R.string.http_failure);
				else
					T.showLong(getApplicationContext(), R.string.server_failure);
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if(mDialog != null){
					mDialog.dismiss();
				}
				try {
					// getInt and the later getJSONObject/getDouble/getString throw when a key is
					// missing. The catch below only logs, so the user sees nothing after the
					// dialog closes.
					int resultcode = json.getInt("resultcode");
					String msg = json.optString("msg");
					// Code -7 clears every stored login field and opens the login screen. This
					// activity is not finished, so the booking is still here after returning.
					if(resultcode==-7){
						T.showShort(getApplicationContext(), msg);
						SharePreferenceUtil spUtil = app.getmSpUtil();
						spUtil.setLogin(false);
						spUtil.setTel("");
						spUtil.setRealname("");
						spUtil.setUserid("");
						spUtil.setUsername("");
						spUtil.setKey("");
						Intent intent=new Intent(getApplicationContext(),LoginAcActivity.class);
						startActivity(intent);
					}else if(resultcode==0){

						// On success the balance, order id and amount to pay are forwarded;
						// payMoney travels under the key orderMoney.
						JSONObject dataJo = json.getJSONObject("data");
						Double balance = dataJo.getDouble("balance");
						String orderid = dataJo.getString("orderid");
						String payMoney = dataJo.getString("payMoney");
						Intent intent = new Intent(getApplicationContext(),OrderSuccessActivity.class);
						intent.putExtra("orderid", orderid);
						intent.putExtra("balance", balance);
						intent.putExtra("orderMoney", payMoney);
						startActivity(intent);
						// Finishing here keeps back navigation from the success screen out of the
						// already-submitted confirmation.
						finish();
					}else{
						T.showShort(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}

			
		});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold; data.getExtras() is then read directly for the invoice
        // header and id.
        if (requestCode == 5 && resultCode ==ADD_INVOICE_SUCCESS && data!=null) {
				String InvoiceHead = data.getExtras().getString("InvoiceHead");
				String Id = data.getExtras().getString("Id");
				tv_bill.setText(InvoiceHead);
				pickUp.setInvoiceID(Id);
        }
        
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of back is intercepted, so the confirmation dialog opens once per
		// press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			DialogUtil.getTipsDialog(SubOrderActivity.this, "提示", "返回后将不能保存您的用车信息，确定要返回吗？", new DialogUtil.OnClickButtonListener() {

				@Override
				public void ok(Bundle bundle) {
					
					finish();
				}

				@Override
				public void cancel() {
					
				}
			}).show();
			// Returning true consumes the back press, so the activity closes only through the
			// dialog's ok button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        
        // A dialog still showing when its activity is destroyed leaks its window, so any pending
        // loading dialog is dismissed before the reference is dropped.
        if(mDialog != null && mDialog.isShowing()){
        	mDialog.dismiss();
        }
        mDialog = null;
	}
	

}
