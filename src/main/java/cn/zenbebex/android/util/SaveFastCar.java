/*
 * Submits a quick car order as soon as the object is constructed: the constructor shows a loading
 * dialog and sends the caller's params by GET to the quick-order endpoint. The reply only
 * dismisses the dialog, with a toast for a network or server error on failure and a log of the
 * JSON on success.
 */
package cn.zenbebex.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import cn.zenbebex.android.R;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SaveFastCar {
	Context context;
	Dialog mDialog;
	RequestParams params;
	Activity activity;

	public SaveFastCar(Activity activity, RequestParams params) {
		this.params = params;
		this.activity = activity;
		// context and activity hold the same object, and the toasts use context.
		this.context = activity;
		mDialog = DialogUtil.getLoadingDialog(SaveFastCar.this.activity);
		mDialog.show();
		
		getDataByHttp(URLManage.AddQuickOrderCarT(), this.params);
	}

	void getDataByHttp(String url, RequestParams params) {
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A status code of 0 marks a request that got no HTTP response, so it gets the
				// network message rather than the server one.
				if (statusCode == 0) {
					T.showShort(context, R.string.http_failure);
				} else {
					T.showShort(context, R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				Log.i("json", "" + json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				json.toString();
			}
		});
	}

}
