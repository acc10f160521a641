/*
 * Shows the cancellation notice for one order and cancels the order once the user confirms.
 * onCreate shows a loading dialog and sends the notice request (type 0). The enter button opens a
 * confirm dialog whose ok sends the cancel request (type 1). getData picks the URL by type, and
 * getDataByHttp passes that type on to parseJson. parseJson routes successful results through
 * mHandler, which dismisses the dialog and shows either the notice or a toast. A successful cancel
 * also sets result code 8 for the caller and finishes the activity.
 */
package cn.zenbebex.android.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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

public class CancelOrderActivity extends Activity {
  private static final String TAG=CancelOrderActivity.class.getSimpleName();
  MApplication app;
  RequestParams params;
  TitleView mTitle;
  TextView cancelinfo;
  Button enter;
  String orderId;
  /**
   * Result code handed back to the launching activity when the cancel request succeeds, letting it
   * tell a completed cancel from a back press.
   */
  private static final int CANCEL_SUCCESS=8;
  private Dialog mDialog;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.cancelorder);app=MApplication.getInstance();
	  mTitle=(TitleView) findViewById(R.id.title);
	  cancelinfo=(TextView) findViewById(R.id.cancelinfo);
	  mTitle.setTitle("取消行程");
	  // Shown before the notice request and dismissed by whichever callback or handler message
	  // comes first; later dismiss calls are repeated on an already closed dialog.
	  mDialog=DialogUtil.getLoadingDialog(this);
      mDialog.show();
	  orderId=getIntent().getStringExtra("orderid");
	  params=new RequestParams();
	  params.put("verifyCode", app.getmSpUtil().getkey());
	  params.put("userId", app.getmSpUtil().getUserid());
	  params.put("orderId", orderId);
	  getData(params, false,0);
	  enter=(Button) findViewById(R.id.enter);
	  mTitle.setLeftButton("",new TitleView.OnLeftButtonClickListener() {
		
		@Override
		public void onClick(View button) {
			finish();
		}
	});
      
	  enter.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
	    DialogUtil.getTipsDialog(CancelOrderActivity.this, "提示","每天最多只能取消5次订单，确认取消？",
        new DialogUtil.OnClickButtonListener() {
		public void cancel() {}
		@Override
		public void ok(Bundle mBundle) {
		// A fresh params object replaces the field, so the notice request's keys are not carried
		// into the cancel request.
		params=new RequestParams();
        params.put("verifycode", app.getmSpUtil().getkey());
		params.put("uid", app.getmSpUtil().getUserid());
		params.put("orderid", orderId);
		getData(params, false,1);
		}
		}).show();	
		}
	});
  }
  @Override
  protected void onDestroy() {
  		super.onDestroy();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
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
   * byNet is not used, and a type other than 0 or 1 sends no request at all.
   */
  void getData(RequestParams params,Boolean byNet,int type){
	 if(type==0){
	 String urlStr = URLManage.CancelTip();
   getDataByHttp(urlStr, params,type);
	 }
	 if(type==1){
	 String urlStr = URLManage.Cancels();
   getDataByHttp(urlStr, params,type);	 
	 }	
	}
/**
 * Built while the activity is constructed, so it posts to that thread's looper; message 0 carries
 * the notice text in obj, and message 1 has no payload.
 */
Handler mHandler=new Handler(){

	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		if(mDialog!=null){
		   	mDialog.dismiss();
		   }
		switch(msg.what){
		case 0:
			String msgIngo=(String)msg.obj;
			cancelinfo.setText(msgIngo);
			break;
		case 1:
			Toast.makeText(CancelOrderActivity.this, "该订单已取消", Toast.LENGTH_SHORT).show();
		   break;
		}
		
	}
	
	
};
	    void getDataByHttp(String urlString,RequestParams params,final int type){

			HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {		
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable e) {
					
					super.onFailure(statusCode, headers, responseBody, e);
					if(mDialog!=null){
					   	mDialog.dismiss();
					   }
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
				parseJson(jsonStr,type);
			}
	    });
} 
void parseJson(String josnStr,int type){
	if(mDialog!=null){
	   	mDialog.dismiss();
	}
	try {
		JSONObject json = new JSONObject(josnStr);
		int resultcode = json.getInt("resultcode");
		if (resultcode == 0) {//成功
			switch(type){
			 case 0:
				 String cancelInfo=json.getString("data");
				 // The notice string from the response's data field is passed as obj and set on
				 // cancelinfo when the handler runs.
				 Message msg=mHandler.obtainMessage(0,cancelInfo);
				 mHandler.sendMessage(msg);
				break;
			 case 1:
				 // The toast message is queued before finish, and case 1 touches no views, so it
				 // still shows while the screen closes.
				 mHandler.sendEmptyMessage(1);
			     setResult(CANCEL_SUCCESS);
			     finish();
			     	break;
			}
			}else{
			// A non-zero resultcode on the notice request shows nothing and leaves the notice text
			// unchanged; only a failed cancel shows the server's msg, or an empty string when msg
			// is absent, since optString is used.
			if(type==1){
		     T.showShort(this,json.optString("msg"));
		}
	}
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
  }
}
