/*
 * Lets the user dispute the bill for one order. The order id comes from the launching intent, and
 * the button joins the text of every ticked reason box with the free-text field into one string.
 * It sends that string as a GET request along with the stored user id and key. The response
 * handler dismisses the loading dialog and, on failure, picks a network or server message by
 * status code. A successful body goes to parseJson, which closes the screen only when resultcode
 * is 0. The loading dialog field is shared by the click handler, both callbacks, parseJson and
 * onDestroy.
 */
package cn.zenbebex.android.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class BillDoubtsActivity extends Activity {
	private static final String TAG = BillDoubtsActivity.class.getSimpleName();
	private TitleView mTitle;
	private CheckBox check1;
	private CheckBox check2;
	private CheckBox check3;
	private CheckBox check4;//其他原因
    private Dialog mDialog;
	private EditText reasonText;
	Button button;
	/**
	 * One params object is created in onCreate and reused for every submit, so each put replaces
	 * the earlier value under the same key.
	 */
	RequestParams params;
	String orderid;
	String reason;
	MApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_doubts);
		app=MApplication.getInstance();
		orderid=getIntent().getStringExtra("orderid");
		mTitle=(TitleView) findViewById(R.id.titleview);
		mTitle.setTitle("账单疑议");
		mTitle.setLeftButton("",new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		check1=(CheckBox) findViewById(R.id.reason1);
		check2=(CheckBox) findViewById(R.id.reason2);
		check3=(CheckBox) findViewById(R.id.reason3);
		check4=(CheckBox) findViewById(R.id.reason4);
		button=(Button) findViewById(R.id.two_payment);
		reasonText=(EditText) findViewById(R.id.reason_text);
		params=new RequestParams();
		// Only the fourth box controls the free-text field; unticking it hides the field but keeps
		// whatever was typed.
		check4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					reasonText.setVisibility(View.VISIBLE);	
				}else {
					reasonText.setVisibility(View.GONE);
				}
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mDialog=DialogUtil.getLoadingDialog(BillDoubtsActivity.this);
				mDialog.show();
				// Reset on each click so a second submit does not append to the reason built by
				// the first.
				reason="";
				
				if(check1.isChecked()){
					reason+=check1.getText().toString();
				}
				if(check2.isChecked()){
					reason+=check2.getText().toString();
				}
				if(check3.isChecked()){
					reason+=check3.getText().toString();
				}
				if(check4.isChecked()){
					reason+=check4.getText().toString();
				}
				// Pieces are joined with no separator, and the field's text is added even while
				// hidden; e.g. boxes 1 and 3 ticked with "late" typed give text1 + text3 + "late".
				reason+=reasonText.getText().toString();
				params.put("userId", app.getmSpUtil().getUserid());				
				params.put("verifyCode", app.getmSpUtil().getkey());
				params.put("orderId", orderid);
				params.put("content", reason);
				getData(params, false, URLManage.UserDoubtSet());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 if (mDialog != null && mDialog.isShowing()) {
		 	mDialog.dismiss();
		 }
		 // Nulling the field makes the null checks in the later network callbacks skip the dialog
		 // of a destroyed screen.
		 mDialog = null;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * byNet is not used; every call goes straight to the HTTP request with the given URL.
	 */
	void getData(RequestParams params,Boolean byNet,String url){
		String urlStr = url;
		   getDataByHttp(urlStr, params);
		}
	void getDataByHttp(String urlString,RequestParams params){

		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {		
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog!=null){
				   	mDialog.dismiss();
				   }
				// A status of 0 means no HTTP response arrived, so it is reported as a network
				// problem rather than a server one.
				if(statusCode == 0){
				  	//网络未开
				  	T.showShort(getApplicationContext(), R.string.http_failure);
				  }else{
				  	//服务器未开
				  	T.showShort(getApplicationContext(), R.string.server_failure);
				  }
			}
			@Override
			public void onSuccess(JSONObject json) {

				L.i("json", ""+json.toString());
				if(mDialog!=null){
				   	mDialog.dismiss();
				   }
				String jsonStr = json.toString();
				parseJson(jsonStr);
			}
	   });
	}
	void parseJson(String josnStr){
		if(mDialog!=null){
		   	mDialog.dismiss();
		   }
		// A body that is not valid JSON or lacks an integer resultcode throws here and is only
		// logged, so the screen stays open with no toast.
		try {
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			if (resultcode == 0) {//成功  
				Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}

}
