/*
 * Invoice menu screen with three rows, each opening a separate screen: request an invoice,
 * invoices already requested, and the list of saved invoice entries. The activity is the single
 * click listener for all three rows and picks the destination by the clicked view's id.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.view.CommonItemView;
import cn.zenbebex.android.view.TitleView;

public class InvoiceManagerActivity extends Activity implements View.OnClickListener{
	private CommonItemView invoice_manager_ask_invoice;
	private CommonItemView invoice_manager_asked_invoice;
	private CommonItemView invoice_manager_common_invoice;
	private SharePreferenceUtil spUtil;
	private MApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_manager);
		app=MApplication.getInstance();
		spUtil=app.getmSpUtil();
		initView();
	}

	private void initView() {
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.my_info_invoice_management);
		mTitle.setLeftButton("",new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		invoice_manager_ask_invoice=(CommonItemView)findViewById(R.id.invoice_manager_ask_invoice);
		// All three rows share this activity as their listener, so onClick has to tell them apart
		// by id.
		invoice_manager_ask_invoice.setOnClickListener(this);
		invoice_manager_asked_invoice=(CommonItemView)findViewById(R.id.invoice_manager_asked_invoice);
		invoice_manager_asked_invoice.setOnClickListener(this);
		invoice_manager_common_invoice=(CommonItemView)findViewById(R.id.invoice_manager_common_invoice);
		invoice_manager_common_invoice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case matches one of the ids registered in initView; any other id does nothing.
		switch (v.getId()) {
			case R.id.invoice_manager_ask_invoice:
					 Intent intent=new Intent(InvoiceManagerActivity.this,AskForBillActivity.class);
				     startActivity(intent);
				break;
			case R.id.invoice_manager_asked_invoice:
				 Intent intent1=new Intent(InvoiceManagerActivity.this,MyInvoiceActivity.class);
				  startActivity(intent1);
				break;
			case R.id.invoice_manager_common_invoice:
				 // The saved-entries row opens InvoiceManageActivity, the swipe-to-delete list.
				 Intent intent2=new Intent(InvoiceManagerActivity.this,InvoiceManageActivity.class);
				  startActivity(intent2);
				break;
		}
	}
}
