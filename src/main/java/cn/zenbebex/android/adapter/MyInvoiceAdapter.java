/*
 * Lists invoices in a ListView, filling each recycled row from an InvoiceEntity. A row shows the
 * title, content label, mailing address, postal code, amount and mailing status, plus a block of
 * company and bank details shown only for invoice class "1". Rows keep their child views in a
 * ViewHolder set as the tag, so view lookups happen once per inflated row. setData swaps the list
 * without redrawing, so the caller must call notifyDataSetChanged afterwards.
 */
package cn.zenbebex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.entity.InvoiceEntity;

import java.util.ArrayList;

public class MyInvoiceAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<InvoiceEntity> data;
	/**
	 * Inflater obtained from the activity passed to the constructor.
	 */
	private LayoutInflater inflater = null;

	/**
	 * Leaves the list and inflater null; getCount then reports 0 rows.
	 */
	public MyInvoiceAdapter() {
		super();
	}
	
	public MyInvoiceAdapter(Activity activity,ArrayList<InvoiceEntity> data) {
		this.activity = activity;
		this.data = data;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return (data == null ? 0 : data.size());
	}
	@Override
	public Object getItem(int position) {
		// Returns the position, not the entity; callers read getData() at that index.
		return position;
	}
	@Override
	public long getItemId(int id) {
		return id;
	}
	public ArrayList<InvoiceEntity> getData() {
		// A null list yields a new empty list on each call, unconnected to the adapter.
		return (data == null ? new ArrayList<InvoiceEntity>() : data);
	}
	
	public void setData(ArrayList<InvoiceEntity> data){
		// Only replaces the reference; the list keeps showing old rows until notifyDataSetChanged
		// is called.
		this.data=data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder = null;
		if (vi == null) {
			vi = inflater.inflate(R.layout.invoice_info, null);
			holder = new ViewHolder();
			holder.tv_invoice_title = (TextView) vi.findViewById(R.id.tv_invoice_title);
			holder.tv_invoice_content = (TextView) vi.findViewById(R.id.tv_invoice_content);
			holder.tv_invoice_address = (TextView) vi.findViewById(R.id.tv_invoice_address);
			holder.tv_invoice_state = (TextView) vi.findViewById(R.id.tv_invoice_state);
			holder.tv_invoice_postalcode = (TextView) vi.findViewById(R.id.tv_invoice_postalcode);
			holder.tv_invoice_money = (TextView) vi.findViewById(R.id.tv_invoice_money);
			// 特殊发票
			holder.ll_invoice_special_info=(LinearLayout) vi.findViewById(R.id.ll_invoice_special_info);
			holder.tv_invoice_tax_identification=(TextView) vi.findViewById(R.id.tv_invoice_tax_identification);
			holder.tv_invoice_company_address=(TextView) vi.findViewById(R.id.tv_invoice_company_address);
			holder.tv_invoice_contact_phone=(TextView) vi.findViewById(R.id.tv_invoice_contact_phone);
			holder.tv_invoice_opening_bank=(TextView) vi.findViewById(R.id.tv_invoice_opening_bank);
			holder.tv_invoice_company_account=(TextView) vi.findViewById(R.id.tv_invoice_company_account);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		//特殊发票
		if("1".equals(data.get(position).getInvoiceClass())){
			// The special block's fields are filled only for class "1"; for any other class, null
			// included, the block is hidden, so values left from a recycled row stay out of sight.
			holder.tv_invoice_tax_identification.setText(data.get(position).getTaxpayerID());
			holder.tv_invoice_company_address.setText(data.get(position).getCompAdd());
			holder.tv_invoice_contact_phone.setText(data.get(position).getCompTel());
			holder.tv_invoice_opening_bank.setText(data.get(position).getCompBank());
			holder.tv_invoice_company_account.setText(data.get(position).getCompAccount());
			holder.ll_invoice_special_info.setVisibility(View.VISIBLE);
		}else{
			holder.ll_invoice_special_info.setVisibility(View.GONE);
		}
		holder.tv_invoice_title.setText(data.get(position).getInvoiceHead());
		// Content type codes "1" to "4" map to four fixed fee labels: lease fee, lease service
		// fee, car lease fee and designated-driver service fee. The type must be non-null, since
		// equals is called on it, unlike the null-tolerant checks around it.
		if(data.get(position).getInvoiceType().equals("1")){
			holder.tv_invoice_content.setText("租赁费");
		}else if (data.get(position).getInvoiceType().equals("2")) {
			holder.tv_invoice_content.setText("租赁服务费");
		}else if(data.get(position).getInvoiceType().equals("3")){
			holder.tv_invoice_content.setText("汽车租赁费");
		}else if(data.get(position).getInvoiceType().equals("4")){
			holder.tv_invoice_content.setText("代驾服务费");
		}
		holder.tv_invoice_address.setText(data.get(position).getInvoiceAdress());
		holder.tv_invoice_postalcode.setText(data.get(position).getInvoiceZipCode());
		holder.tv_invoice_money.setText(data.get(position).getInvoicemoneys());
		String status=data.get(position).getStatus();
		// Status "0" reads as not mailed and "1" as mailed; every other value, null included,
		// falls to the cancelled label.
		if("0".equals(status)){
			holder.tv_invoice_state.setText("未邮寄");
		}else if("1".equals(status)){
			holder.tv_invoice_state.setText("已邮寄");
		}else
			holder.tv_invoice_state.setText("已取消");
		return vi;
	}
	
	private class ViewHolder {
		private TextView tv_invoice_title;//发票抬头
		private TextView tv_invoice_content;//发票内容
		private TextView tv_invoice_address;//邮寄地址
		private TextView tv_invoice_state;//发票状态
		private TextView tv_invoice_postalcode;//邮编
		private TextView tv_invoice_money;//发票金额
		
		private LinearLayout ll_invoice_special_info;
		private TextView tv_invoice_tax_identification;
		private TextView tv_invoice_company_address;
		private TextView tv_invoice_contact_phone;
		private TextView tv_invoice_opening_bank;
		private TextView tv_invoice_company_account;
	}
}
