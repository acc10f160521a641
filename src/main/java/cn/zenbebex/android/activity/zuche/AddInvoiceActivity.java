/*
 * Shows a form for a new invoice, or fills it from the "invoice" extra to edit one, checks the
 * fields that the chosen invoice kind needs, and sends them all in one request. onCreate reads the
 * extras, findView looks up the views and wires the listeners, and setValues then copies the bean
 * into those views, so setValues must run after findView. invoiceType and invoiceCotent are shared
 * state: the two selectors and setValues write them, and addInvoice reads them. When the response
 * has a zero resultcode, the activity returns ADD_INVOICE_SUCCESS with the title text and the
 * returned id, then finishes.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.InvoiceBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.CustomSinnper;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 添加发票
 * 
 */
public class AddInvoiceActivity extends Activity {

	/**
	 * addInvoice sends every one of these fields whatever the invoice kind, so for a plain invoice
	 * the VAT-only fields go out holding whatever text they contain.
	 */
	private EditText fptt_et,nsbs_et,gsdz_et,lxdh_et,khh_et,khzh_et;
	private EditText yjdz_et, yzbm_et;
	/**
	 * The default 2 matches selector position 0, the first entry in invoice_type_strs.
	 */
	private int invoiceType = 2; // 1:增值税 2:普通发票
	/**
	 * The selector sets this to its position plus one, so it runs from 1 to 4, and setValues keeps
	 * it in that range with a fallback.
	 */
	private int invoiceCotent = 1; // 发票内容:1 租赁费 2 租赁服务费 3 汽车租赁费 4代驾服务费
	private LinearLayout invoice_zengzhi_lay;
	private CustomSinnper invoice_type_csp,fpnr_csp;
	private String[] invoice_type_strs;
	ArrayAdapter<String> invoice_type_adapter,fpnr_adapter;
	String[] fpnr_strs;
	private Button submitBt;
	InvoiceBean invoice;
	private Dialog mDialog;
	/**
	 * This is sent as invoiceId. It stays "0" for a new invoice, and setValues replaces it with
	 * the bean's id when editing.
	 */
	private String invoiceId = "0";
	private int isFromListView;
	/**
	 * Passed to setResult on success, so the caller must check for this value.
	 */
	protected static final int ADD_INVOICE_SUCCESS = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_invoice);
		// Null when the extra is absent, which selects add mode here, in the title set by findView
		// and in the message chosen by onSuccess.
		invoice = (InvoiceBean) getIntent().getSerializableExtra("invoice");
		isFromListView = getIntent().getIntExtra("isFromListView", 0);
		findView();
		if (null != invoice) {
			setValues();
		}
	}

	void findView() {
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		// This depends on onCreate setting invoice before it calls findView.
		if (invoice != null) {
			mTitle.setTitle("修改发票");
		}else {
			mTitle.setTitle("添加发票");
		}
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				AddInvoiceActivity.this.finish();
			}
		});
		invoice_zengzhi_lay = (LinearLayout) findViewById(R.id.invoice_zengzhi_lay);
		fptt_et = (EditText) findViewById(R.id.fptt_et);
		nsbs_et = (EditText) findViewById(R.id.nsbs_et);
		gsdz_et = (EditText) findViewById(R.id.gsdz_et);
		lxdh_et = (EditText) findViewById(R.id.lxdh_et);
		khh_et = (EditText) findViewById(R.id.khh_et);
		khzh_et = (EditText) findViewById(R.id.khzh_et);
		yjdz_et = (EditText) findViewById(R.id.yjdz_et);
		yzbm_et = (EditText) findViewById(R.id.yzbm_et);
		submitBt = (Button) findViewById(R.id.submit_bt);

		invoice_type_csp = (CustomSinnper) findViewById(R.id.invoice_type_csp);
		fpnr_csp = (CustomSinnper) findViewById(R.id.fpnr_csp);
		invoice_type_strs = new String[]{"普通发票", "增值税专用发票"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.choose, invoice_type_strs);
		invoice_type_csp.setAdapter(adapter);
		
		// Positions map to kinds in reverse order: position 0 sets type 2 and hides the VAT block,
		// and position 1 sets type 1 and shows it.
		invoice_type_csp.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {
			@Override
			public void onItemSeleted(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) { // 普通发票
					invoiceType = 2;
					invoice_zengzhi_lay.setVisibility(View.GONE);
				} else if (position == 1) { // 增值税发票
					invoiceType = 1;
					invoice_zengzhi_lay.setVisibility(View.VISIBLE);
				}
			}
		});

		fpnr_strs = new String[] { "租赁费", "租赁服务费", "汽车租赁费", "代驾服务费" };
		ArrayAdapter<String> fpnrAdapter = new ArrayAdapter<String>(this,
				R.layout.choose, fpnr_strs);
		fpnr_csp.setAdapter(fpnrAdapter);
		fpnr_csp.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {
			@Override
			public void onItemSeleted(AdapterView<?> parent, View view, int position, long id) {
				// For example, picking the fourth entry gives 4.
				invoiceCotent = position + 1;
			}
		});

		// Checks run in order, and the first one that fails stops the chain, so addInvoice runs
		// only when every check for the current kind passes. The emptiness checks trim the text,
		// but the format checks get the untrimmed text.
		submitBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A plain invoice needs a title, a mailing address and a postcode. A VAT invoice
				// also needs a taxpayer id, a company address, a phone, a bank and an account.
				if (invoiceType == 2) { // 普通发票
					if (TextUtils.isEmpty(fptt_et.getText().toString().trim())) {
						T.showShort(getApplicationContext(), "发票抬头不能为空");
					}else if (TextUtils.isEmpty(yjdz_et.getText().toString().trim())) {
						T.showShort(getApplicationContext(), "邮寄地址不能为空");
					}else if (TextUtils.isEmpty(yzbm_et.getText().toString().trim())) {
						T.showShort(getApplicationContext(), "邮政编码不能为空");
					}else if (!MUtil.checkPostcode(yzbm_et.getText().toString())) {
						T.showShort(getApplicationContext(), "邮政编码格式错误");
					}else {
						addInvoice();
					}
				} else if (invoiceType == 1) { // 增值税发票
					if (TextUtils.isEmpty(fptt_et.getText().toString().trim())) {
						T.showShort(getApplicationContext(), "发票抬头不能为空");
					}else if (TextUtils.isEmpty(nsbs_et.getText().toString().trim())) {
						T.showShort(getApplicationContext(), "纳税人识别号不能为空");
					}else if (TextUtils.isEmpty(gsdz_et.getText().toString().trim())) {
						T.showShort(getApplicationContext(), "公司地址不能为空");
					}else if (TextUtils.isEmpty(lxdh_et.getText().toString().trim())) {
						T.showShort(getApplicationContext(), "联系电话不能为空");
					}else if (khh_et.getText().toString().trim().length() == 0) {
						T.showShort(getApplicationContext(), "开户行不能为空");
					}else if (khzh_et.getText().toString().trim().length() == 0) {
						T.showShort(getApplicationContext(), "公司账户不能为空");
					}else if (yzbm_et.getText().toString().trim().length() == 0) {
						T.showShort(getApplicationContext(), "邮政编码不能为空");
					}else if (!MUtil.isFixedTel(lxdh_et.getText().toString())) {
						T.showShort(getApplicationContext(), "联系电话格式错误");
					}else if (TextUtils.isEmpty(yjdz_et.getText().toString().trim())) {
						T.showShort(getApplicationContext(), "邮寄地址不能为空");
					}else if (!MUtil.checkPostcode(yzbm_et.getText().toString())) {
						T.showShort(getApplicationContext(), "邮政编码格式错误");
					}else {
						addInvoice();
					}
				}
			}
		});

	}

	void addInvoice() {
		// Kept in mDialog so that both response callbacks and onDestroy can dismiss it.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		MApplication app = MApplication.getInstance();
		String urlString = URLManage.InvoiceManage();
		RequestParams params = new RequestParams();
		params.put("userId", app.getmSpUtil().getUserid());
		params.put("verifyCode", app.getmSpUtil().getkey());
		// The key InvoictType carries the content code from 1 to 4, while invoiceClass below
		// carries the kind, 1 or 2.
		params.put("InvoictType", invoiceCotent + "");
		params.put("InvoiceHead", fptt_et.getText().toString()); // 发票抬头
		params.put("InvoiceAdress", yjdz_et.getText().toString()); // 邮寄地址
		params.put("InvoiceZipCode", yzbm_et.getText().toString()); // 邮政编码
		params.put("invoiceClass", invoiceType + "");
		params.put("TaxpayerID", nsbs_et.getText().toString()); // 纳税人识别码
		params.put("CompAdd", gsdz_et.getText().toString()); // 公司地址
		params.put("CompTel", lxdh_et.getText().toString()); // 联系电话
		params.put("CompBank", khh_et.getText().toString()); // 开户行
		params.put("CompAccount", khzh_et.getText().toString()); // 公司账户
		params.put("invoiceId", invoiceId + "");
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A statusCode of 0 picks http_failure, and any other code picks server_failure.
				if (statusCode == 0){
					T.showLong(getApplicationContext(), R.string.http_failure);
				}else{
					T.showLong(getApplicationContext(), R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A missing or non-numeric resultcode throws here and is only logged, so the
				// dialog is already gone but the form stays open with no message.
				try {
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						Intent intent = new Intent();
						intent.putExtra("InvoiceHead", fptt_et.getText().toString().trim());
						intent.putExtra("Id", json.optString("data"));
						// setResult is called before finish so that the caller receives the title
						// and id.
						setResult(ADD_INVOICE_SUCCESS, intent);
						if (invoice != null) {
							T.showShort(getApplicationContext(), "修改成功");
						} else {
							T.showShort(getApplicationContext(), "添加成功");
						}
						AddInvoiceActivity.this.finish();
					} else {
						// A non-zero resultcode shows the server's msg and leaves the form open
						// for correction.
						String msg = json.optString("msg");
						T.showShort(AddInvoiceActivity.this, msg);
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}
		});
	}

	void setValues() {
		invoiceId = invoice.getId() + "";
		// Classes other than 1 or 2 leave invoiceType and the type selector at their defaults.
		if (invoice.getInvoiceClass() == 2) {
			invoiceType = 2;
			invoice_type_csp.setText(invoice_type_strs[0]);
			invoice_zengzhi_lay.setVisibility(View.GONE);
		} else if (invoice.getInvoiceClass() == 1) {
			invoiceType = 1;
			invoice_type_csp.setText(invoice_type_strs[1]);
			invoice_zengzhi_lay.setVisibility(View.VISIBLE);
		}
		// For example, 3 gives index 2 and shows the third entry. A value of 0 gives index -1,
		// which fails the bounds check, so the code falls back to 1 and shows the first entry.
		invoiceCotent = invoice.getInvoiceType();
		int invoiceCotentIndex = invoiceCotent-1;
		if (invoiceCotentIndex >= 0 && invoiceCotentIndex < fpnr_strs.length) {
			fpnr_csp.setText(fpnr_strs[invoiceCotentIndex]);
		}else {
			invoiceCotent = 1;
			fpnr_csp.setText(fpnr_strs[invoiceCotent-1]);
		}
		fptt_et.setText(invoice.getInvoiceHead());
		nsbs_et.setText(invoice.getTaxpayerID());
		gsdz_et.setText(invoice.getCompAdd());
		lxdh_et.setText(invoice.getCompTel());
		khh_et.setText(invoice.getCompBank());
		khzh_et.setText(invoice.getCompAccount());
		yjdz_et.setText(invoice.getInvoiceAdress());
		yzbm_et.setText(invoice.getInvoiceZipCode());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops the dialog from outliving the window. Setting it to null makes a
		// late callback skip its own dismiss through the null checks.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
