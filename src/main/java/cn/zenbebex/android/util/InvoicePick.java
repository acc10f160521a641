/*
 * Lets the user pick one of their saved invoices. show stores the activity and listener, then
 * getInvoices shows a loading dialog and fetches the invoice list for the stored user id and
 * verify code. On a resultcode of 0 the reply is parsed into invoiceBeans, and getInvoicePick
 * builds and shows a wheel dialog over them. OK hands the listener either a Bundle with the chosen
 * head and id, or null. Because getInvoicePick reads the fields that show sets, show has to run
 * first.
 */
package cn.zenbebex.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.zuche.AddInvoiceActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.InvoiceBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.view.DialogTitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class InvoicePick {
	Activity context;
	DialogUtil.OnClickButtonListener buttonListener;
	/**
	 * Null until the first successful fetch; after that, each successful reply replaces it with a
	 * new list, and the OK handler reads it.
	 */
	ArrayList<InvoiceBean> invoiceBeans;
	/**
	 * Loading dialog shown while the request is in flight and dismissed in both the success and
	 * failure callbacks.
	 */
	private Dialog mDialog;

	/**
	 * The picker appears later and asynchronously, only when the server answers with resultcode 0;
	 * on failure the user sees a toast and nothing else.
	 */
	public void show(Activity context,
			DialogUtil.OnClickButtonListener buttonListener) {
		this.buttonListener = buttonListener;
		this.context = context;
		getInvoices();

	}

	public Dialog getInvoicePick() {
		// Falls back to an empty list so the dialog can still be built, showing only the
		// placeholder row.
		if (invoiceBeans == null)
			invoiceBeans = new ArrayList<InvoiceBean>();
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(R.layout.invoice_pick_view);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		// Dialog width is 90% of the screen, e.g. 1080 px gives 972 px.
		lp.width = (int) (0.9 * DialogUtil.getScreenWidth(context));
		// First entry is the "please select" placeholder, followed by the invoice heads
		String[] invoiceArr = new String[invoiceBeans.size() + 1];
		invoiceArr[0] = "请选择";
		for (int i = 0; i < invoiceBeans.size(); i++) {
			invoiceArr[i + 1] = invoiceBeans.get(i).getInvoiceHead();
		}
		DialogTitleView mTitle = (DialogTitleView) dialog
				.findViewById(R.id.title);
		mTitle.setTitle("选择发票");
		// The right title button leaves the picker, so any invoice added there does not appear in
		// this dialog's list.
		mTitle.setRightButton("添加发票", new DialogTitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				dialog.dismiss();
				// The result goes to the activity's onActivityResult under request code 5; this
				// class does not refetch the list.
				context.startActivityForResult(new Intent(context,
						AddInvoiceActivity.class), 5);
			}
		});
		final WheelView province = (WheelView) dialog
				.findViewById(R.id.invoice);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, invoiceArr);
		province.setViewAdapter(adapter);
		adapter.setItemResource(R.layout.wheel_text_item_invoice);
		adapter.setItemTextResource(R.id.text);
		// Seven rows of the wheel are visible at once.
		province.setVisibleItems(7);

		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Wheel index 0 is the placeholder, so the selected row minus one is the bean
				// index; e.g. row 2 maps to invoiceBeans.get(1). With no invoices, or with the
				// placeholder selected, the listener gets null.
				if (invoiceBeans.size() > 0 && province.getCurrentItem() > 0) {
					Bundle bundle = new Bundle();
					bundle.putString("InvoiceHead", invoiceBeans.get(
							province.getCurrentItem() - 1).getInvoiceHead());
					// The integer id is turned into a String by concatenation, so the Bundle
					// carries both values as strings.
					bundle.putString("Id", invoiceBeans.get(
							province.getCurrentItem() - 1).getId()
							+ "");
					buttonListener.ok(bundle);
				} else {
					buttonListener.ok(null);
				}
			}
		});
		return dialog;
	}

	void getInvoices() {
		// The loading dialog is shown before the request, so both callbacks can dismiss it.
		mDialog = DialogUtil.getLoadingDialog(context);
		mDialog.show();
		MApplication app = MApplication.getInstance();
		String urlString = URLManage.GetInvoiceList();
		RequestParams params = new RequestParams();
		// The user id and verify code come from the application's preference helper on every call.
		params.put("userId", app.getmSpUtil().getUserid());
		params.put("verifyCode", app.getmSpUtil().getkey());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A status of 0 shows the http_failure message, and any other status shows
				// server_failure.
				if (statusCode == 0) {
					T.showShort(context, R.string.http_failure);
				} else {
					T.showShort(context, R.string.server_failure);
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
					// Any non-zero resultcode ends here; the loading dialog is already gone and no
					// picker is shown.
					if (resultcode == 0) {
						invoiceBeans = new ArrayList<InvoiceBean>();
						JSONArray jsonArr = json.getJSONArray("data");
						// A missing field becomes "" through optString or 0 through optInt, so an
						// incomplete entry still yields a bean.
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jo = jsonArr.getJSONObject(i);
							InvoiceBean invoiceBean = new InvoiceBean();
							invoiceBean.setCompAccount(jo
									.optString("CompAccount"));
							invoiceBean.setCompAdd(jo.optString("CompAdd"));
							invoiceBean.setCompBank(jo.optString("CompBank"));
							invoiceBean.setCompTel(jo.optString("CompTel"));
							invoiceBean.setId(jo.optInt("Id"));
							invoiceBean.setInvoiceAdress(jo
									.optString("InvoiceAdress"));
							invoiceBean.setInvoiceClassStr(jo
									.optString("InvoiceClassStr"));
							invoiceBean.setInvoiceHead(jo
									.optString("InvoiceHead"));
							invoiceBean
									.setInvoiceType(jo.optInt("InvoiceType"));
							invoiceBean.setInvoiceTypeStr(jo
									.optString("InvoiceTypeStr"));
							invoiceBean.setInvoiceZipCode(jo
									.optString("InvoiceZipCode"));
							invoiceBean.setTaxpayerID(jo
									.optString("TaxpayerID"));
							invoiceBean.setUserId(jo.optInt("UserId"));
							invoiceBean.setInvoiceClass(jo
									.optInt("invoiceClass"));
							invoiceBeans.add(invoiceBean);
						}
						// The picker is built only after the loop, so the wheel gets the complete
						// list.
						getInvoicePick().show();
					}

				} catch (Exception e) {
					// Any exception, whether from parsing or from building the dialog, is only
					// logged, and no picker appears.
					L.e(e.toString());
				}

			}
		});

	}
}
