/*
 * Lets the user request an invoice against the balance that the server reports. On each resume,
 * InvoiceAmount fetches the maximum invoice amount into maxMoney and displays it. Picking a row
 * opens InvoicePick, whose result sets invoiceId and the displayed invoice header. A text watcher
 * limits the amount field to two decimal places. Submit checks the selection, a non-empty amount
 * and the maxMoney limit, then getGetInvoiceType posts the request and closes the screen on
 * success.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.InvoicePick;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class AskForBillActivity extends Activity implements View.OnClickListener{
    private MApplication app;
    private SharePreferenceUtil spUtil;
    private TableRow ask_for_invoice_bill_sinnper;
    private EditText ask_for_invoice_et_money;
    private TextView ask_for_invoice_tv_money, ask_for_invoice_tv_bill;
    private Button ask_for_invoice_sub_order_bt;
    private Dialog mDialog;
    /**
     * Stays 0 until a balance request succeeds, so until then any positive amount fails the submit
     * limit check. A failed or non-zero response leaves the previous value in place.
     */
    private double maxMoney = 0;
    /**
     * Null until an invoice is picked and set to "" when the picker returns no bundle;
     * TextUtils.isEmpty treats both as "nothing selected".
     */
    private String invoiceId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_for_bill);
        app = MApplication.getInstance();
        spUtil = app.getmSpUtil();
        initView();
    }

    private void initView() {
        TitleView mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle(R.string.my_info_ask_for_bill);
        mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        ask_for_invoice_bill_sinnper = (TableRow) findViewById(R.id.ask_for_invoice_bill_sinnper);
        ask_for_invoice_et_money = (EditText) findViewById(R.id.ask_for_invoice_et_money);
        ask_for_invoice_sub_order_bt = (Button) findViewById(R.id.ask_for_invoice_sub_order_bt);
        ask_for_invoice_tv_bill = (TextView) findViewById(R.id.ask_for_invoice_tv_bill);
        ask_for_invoice_tv_money = (TextView) findViewById(R.id.ask_for_invoice_tv_money);
        ask_for_invoice_bill_sinnper.setOnClickListener(this);
        ask_for_invoice_sub_order_bt.setOnClickListener(this);
        ask_for_invoice_et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Counts the digits after the first dot; for "12.345" that is 6 - 1 - 2 = 3,
                    // so the text is cut to subSequence(0, 5) = "12.34" and the cursor moves to
                    // the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        // setText fires this watcher again. The rewritten text passes every check
                        // unchanged, so no further rewrite happens.
                        ask_for_invoice_et_money.setText(s);
                        ask_for_invoice_et_money.setSelection(s.length());
                    }
                }
                // substring(0) returns the whole trimmed string, so this matches only an input
                // that is exactly "."; it becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    ask_for_invoice_et_money.setText(s);
                    ask_for_invoice_et_money.setSelection(2);
                }
                // Rejects a leading zero followed by a digit; "05" is reset to "0" with the cursor
                // at 1, while "0.5" is kept because its second character is the dot.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        ask_for_invoice_et_money.setText(s.subSequence(0, 1));
                        ask_for_invoice_et_money.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not only on creation, so the maximum shown is refreshed after
        // returning from another screen.
        InvoiceAmount();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ask_for_invoice_bill_sinnper:
                new InvoicePick().show(AskForBillActivity.this, new DialogUtil.OnClickButtonListener() {

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void ok(Bundle bundle) {
                        // A null bundle clears both the id and the label, so the next submit asks
                        // for an invoice again.
                        if(bundle!=null){
                            String InvoiceHead = bundle.getString("InvoiceHead");
                            invoiceId = bundle.getString("Id");
                            ask_for_invoice_tv_bill.setText(InvoiceHead);
                        }else{
                            invoiceId="";
                            ask_for_invoice_tv_bill.setText("");
                        }
                    }
                });
                break;
            case R.id.ask_for_invoice_sub_order_bt:
                // Checks run in this order and only the first failure is toasted. The comparison
                // is strict, so with maxMoney 100.0 an amount of "100" is accepted and "100.01" is
                // rejected.
                String money = ask_for_invoice_et_money.getText().toString().trim();
                if(TextUtils.isEmpty(invoiceId)){
                    T.showShort(this, "请选择发票");
                }else if(TextUtils.isEmpty(money)){
                    T.showShort(this, "请填写发票金额");
                }else if(Double.parseDouble(money)>maxMoney){
                    T.showShort(this, "输入的发票金额不能大于最大发票金额");
                }else{
                    getGetInvoiceType(money);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Sends the trimmed text as typed, not the parsed double, together with the stored user id,
     * key and the chosen invoiceId. resultcode 0 toasts and finishes the activity; any other code
     * shows the server's msg and leaves the form as it is.
     */
    private void getGetInvoiceType(String money) {
        mDialog = DialogUtil.getLoadingDialog(this);
        String urlString = URLManage.GetInvoiceType();
        RequestParams params = new RequestParams();
        params.put("userid", spUtil.getUserid());
        params.put("checkcode", spUtil.getkey());
        params.put("balance", money);
        params.put("invoiceid", invoiceId);
        HttpUtil.post(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                super.onFailure(statusCode, headers, responseBody, e);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // A status of 0 is reported as a network failure and any other status as a server
                // failure. The same split is used in InvoiceAmount.
                if (statusCode == 0) {
                    T.showShort(AskForBillActivity.this, R.string.http_failure);
                } else {
                    T.showShort(AskForBillActivity.this, R.string.server_failure);
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                L.i("json", json.toString());
                if (json.optInt("resultcode") == 0) {
                    T.showShort(AskForBillActivity.this, "提交成功！");
                    finish();

                } else {
                    T.showShort(AskForBillActivity.this, json.optString("msg"));
                }

            }
        });
    }

    /**
     * Posts only the stored user id and key. On resultcode 0, the "data" value becomes maxMoney
     * and is shown in the amount label. Otherwise, the label shows a failure text and the server's
     * msg is toasted.
     */
    private void InvoiceAmount() {
        mDialog = DialogUtil.getLoadingDialog(this);
        String urlString = URLManage.GetUserInvoiceBalance();
        RequestParams params = new RequestParams();
        params.put("userid", spUtil.getUserid());
        params.put("checkcode", spUtil.getkey());
        HttpUtil.post(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                super.onFailure(statusCode, headers, responseBody, e);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (statusCode == 0) {
                    T.showShort(AskForBillActivity.this, R.string.http_failure);
                } else {
                    T.showShort(AskForBillActivity.this, R.string.server_failure);
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                L.i("json", json.toString());
                if (json.optInt("resultcode") == 0) {
                    // optDouble reads "data" as a number, so the submit check later compares
                    // against this value.
                    maxMoney = json.optDouble("data");
                    ask_for_invoice_tv_money.setText("最大发票金额：" + maxMoney + "元");
                } else {
                    ask_for_invoice_tv_money.setText("获取最大发票金额失败");
                    T.showShort(AskForBillActivity.this, json.optString("msg"));
                }

            }
        });
    }
}
