/*
 * Asks the server to send the user's payment password. getPayPasswd shows its own loading dialog
 * and sends the stored verify key and user id by GET. On any reply it dismisses the dialog, then
 * toasts either the masked phone number the password went to or the server's message.
 */
package cn.zenbebex.android.util;

import android.app.Activity;
import android.app.Dialog;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class PasswordUtil {
	/**
	 * The private constructor stops the class from being instantiated outside, so only the static
	 * method is used.
	 */
	private PasswordUtil() {
		
	}
	
	
	public static void getPayPasswd(final Activity context) {
		final Dialog mDialog = DialogUtil.getLoadingDialog(context);
		mDialog.show();
		String url = URLManage
				.GetPaypassword();
		RequestParams params = new RequestParams();
		params.put("verifycode", MApplication.getInstance()
				.getmSpUtil().getkey());
		params.put("userId", MApplication.getInstance()
				.getmSpUtil().getUserid());
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString,
						throwable);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A status code of 0 means no HTTP response reached the client, so the network
				// message is shown instead of the server one.
				if (statusCode == 0) {
					T.showLong(context, R.string.http_failure);
				} else {
					T.showLong(context, R.string.server_failure);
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
					String msg = json.optString("msg");

					if (resultcode == 0) {
						// The stored phone needs at least seven characters, or substring throws;
						// the catch then prints the error and no toast appears. For example,
						// "12345678901" becomes "123****8901".
						String phone = MApplication.getInstance().getmSpUtil().getTel();
						// mask the middle digits of the phone number
						phone = phone.substring(0, 3) + "****"
								+ phone.substring(7);
						T.showLong(context, "支付密码已发送至"+phone);
					} else {
						T.showShort(context, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
