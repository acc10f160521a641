/*
 * Shows the signed-in user's profile screen. It inflates a layout, makes this fragment the click
 * listener for every row, and fills counts, balances, level and avatar from a user-center request.
 * onActivityCreated binds the views and shows any cached avatar. onResume and refresh call getData
 * only while the stored login flag is set, and its JSON callback writes into the views bound by
 * initView. Stored preferences are shared state: they hold the user id and key sent with each
 * request, the cached avatar URI, and the has-clicked flags that decide whether a row shows a new
 * marker or a next arrow.
 */
package cn.zenbebex.android.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.AccountActivity;
import cn.zenbebex.android.activity.myinfo.AccountMoneyActivity;
import cn.zenbebex.android.activity.myinfo.AccountSafeActivity;
import cn.zenbebex.android.activity.myinfo.InvoiceManagerActivity;
import cn.zenbebex.android.activity.myinfo.MyCouponActivity;
import cn.zenbebex.android.activity.myinfo.MyFriendsFragmentActivity;
import cn.zenbebex.android.activity.myinfo.MyOrderActivity;
import cn.zenbebex.android.activity.myinfo.MyPassengerActivity;
import cn.zenbebex.android.activity.myinfo.MyVouchersActivity;
import cn.zenbebex.android.activity.myinfo.ReturnCashActivity;
import cn.zenbebex.android.activity.myinfo.UserTransferActivity;
import cn.zenbebex.android.activity.myinfo.WithdrawCashCardActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.ImageUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.MyInfoItemWithValueView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root view of the inflated layout, taken in onActivityCreated; every view lookup in initView
	 * goes through it, so it must be set before initView runs.
	 */
	private View mParent;
	private FragmentActivity mActivity;
	private MApplication app;
	/**
	 * Preference wrapper from the application; holds the login flag, credentials, phone number,
	 * cached avatar URI and the first-click flags read here.
	 */
	private SharePreferenceUtil spUtil;
	private ImageLoader imageLoader;
	private RelativeLayout rl_my_info;
	private ImageView iv_next;
	private ImageView iv_account_next;
	private ImageButton ib_exit;
	private Shimmer shimmer;
	private RelativeLayout rl_account_balance;
	private RelativeLayout rl_my_order;
	private RelativeLayout rl_my_discount_coupon;
	private RelativeLayout rl_cyccr;
	private RelativeLayout rl_my_invoice_manager;
	private ShimmerTextView stv_click_recharge;
	private TextView mTitle;
	private TextView tv_level;
	private TextView tv_integral;
	private TextView tv_account_balance_count;
	private ImageView iv_new;
	private ImageView iv_account_new;
	private MyInfoItemWithValueView miv_vouchers;
	private MyInfoItemWithValueView miv_my_friends;
	private MyInfoItemWithValueView miv_account;
	private MyInfoItemWithValueView miv_user_transfer;
	private MyInfoItemWithValueView miv_return_cash;
	private MyInfoItemWithValueView miv_my_card;
	private TextView tv_my_order_count;
	private TextView tv_discount_coupon_count;
	private TextView tv_cyccr_count;
	private ImageView image;
	/**
	 * Only dismissed by the request callbacks below, each of which checks it for null first.
	 */
	private Dialog mDialog;

	LayoutInflater inflater;

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Stores the index in the argument bundle so it survives fragment recreation; getShownIndex
	 * reads it back, falling back to 0 when the key is absent.
	 */
	public static MyInfoFragment newInstance(int index) {
		MyInfoFragment f = new MyInfoFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myinfo, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = getActivity();
		app = MApplication.getInstance();
		// initView reads spUtil, so spUtil is assigned first; imageLoader is set afterwards but
		// before any getData callback uses it, since getData is only called from onResume or
		// refresh.
		spUtil = app.getmSpUtil();
		initView();
		inflater = mActivity.getLayoutInflater();
		imageLoader = app.getImageLoader();

		// Shows the avatar cached by an earlier successful getData before fresh data arrives; with
		// no cached URI the layout's own image stays.
		if (!TextUtils.isEmpty(spUtil.getHeadImg())) {
			imageLoader.displayImage(spUtil.getHeadImg(), image, ImageUtil.getMyInfoHeadOptions());
		}
	}

	/**
	 * 获取用户中心数据
	 */
	void getData(){
		// Sends user id, verify key and app version as query parameters and updates the views from
		// the JSON reply on success.
		String urlStr = URLManage.UserCenterDataVersion();
		String userId =spUtil.getUserid();
		String verifyCode = spUtil.getkey();
		String packageName = app.getPackageName();
		String version ="";
		try {
			PackageInfo versionInfo = app.getPackageManager().getPackageInfo(packageName, 0);
			version = versionInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "1.0";
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("verifyCode", verifyCode);
		params.put("version", "android-"+version);
		HttpUtil.get(urlStr, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(JSONArray arg0) {
				// A JSON array reply carries no user data, so it only closes the dialog.
				if(mDialog!=null){
					mDialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(Throwable arg0) {
				if(mDialog!=null){
					mDialog.dismiss();
				}
			}

			@Override
			public void onFinish() {
				if(mDialog!=null){
					mDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if(mDialog!=null){
					mDialog.dismiss();
				}
				try {
					// resultcode selects one of three branches: 0 fills the views, -7 logs out and
					// leaves through the main activity, and any other value shows the server
					// message. A missing resultcode throws JSONException, which is caught below,
					// so no view changes.
					int resultcode = json.getInt("resultcode");
					if(resultcode==0){
						JSONObject data = json.getJSONObject("data");
						// Only the exact string 1 hides the account and vouchers rows; any other
						// value, including a missing key read as empty, shows them.
						String flag = data.optString("is_special_user");
						if(!TextUtils.isEmpty(flag) && "1".equals(flag)){
							miv_account.setVisibility(View.GONE);
							miv_vouchers.setVisibility(View.GONE);
						}else{
							miv_account.setVisibility(View.VISIBLE);
							miv_vouchers.setVisibility(View.VISIBLE);
						}
						
						// The transfer row is visible only when isvip is exactly the literal text
						// here; a missing key yields an empty string and hides it.
						if("是".equals(data.optString("isvip"))){
							miv_user_transfer.setVisibility(View.VISIBLE);
						}else{
							miv_user_transfer.setVisibility(View.GONE);
						}
						
						// Level and stored phone are combined, e.g. userLevel L2 and phone 100
						// give L2(100); a missing level gives (100).
						tv_level.setText(data.optString("userLevel")+"("+spUtil.getTel()+")");
						mTitle.setText(data.optString("name"));
						tv_account_balance_count.setText(""+data.optString("user_balance"));
						// optInt returns 0 for a missing or non-numeric field, so counts show 0
						// rather than failing; cash and mycard default to the string 0 in the same
						// way.
						tv_my_order_count.setText(""+data.optInt("order_num"));
						tv_discount_coupon_count.setText(""+data.optInt("coupon_num"));
						tv_integral.setText(data.optString("usersorce"));
						tv_cyccr_count.setText(""+data.optInt("passenger_num"));
						miv_my_friends.setValue(String.valueOf(data.optInt("invitenum")));
						miv_vouchers.setValue(String.valueOf(data.optInt("vouchers_num")));
						// fundingMoney is read as an int, so a fractional amount such as 12.5 is
						// shown as 12.
						miv_account.setValue(String.valueOf(data.optInt("fundingMoney")));
						miv_return_cash.setValue(data.optString("cash","0"));
						miv_my_card.setValue(data.optString("mycard","0"));
						// A non-empty img is cached in preferences for onActivityCreated to show
						// on the next creation; an empty one resets the image to the default head.
						String uri = data.optString("img");
						if(!TextUtils.isEmpty(uri)){
							spUtil.setHeadImg(uri);
							imageLoader.displayImage(uri, image, ImageUtil.getMyInfoHeadOptions());
						}else{
							image.setImageResource(R.drawable.person_info_head_default);
						}
					}else if(resultcode==-7){
						// Drops the login flag so onResume and refresh stop calling getData, then
						// exits through the main activity if one is registered.
						String msg = json.optString("msg");
						if(msg!=null){
							T.showShort(mActivity, msg);
						}
						spUtil.setLogin(false);
						if(app.mainActivity!=null){
							app.mainActivity.exit();
						}
					}
					else{
						// getString throws when msg is absent; that lands in the catch below and
						// no toast is shown.
						String msg = json.getString("msg");
						T.showShort(mActivity, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Binds every view from mParent, sets this fragment as click listener and sets the initial
	 * marker states from the first-click flags; getData and onClick later write into these fields,
	 * so it must run before either.
	 */
	void initView() {
		rl_my_invoice_manager = (RelativeLayout) mParent.findViewById(R.id.rl_my_invoice_manager);
		rl_my_invoice_manager.setOnClickListener(this);
		
		miv_my_friends = (MyInfoItemWithValueView) mParent.findViewById(R.id.miv_my_friends);
		miv_my_friends.setOnClickListener(this);
		// Rows never clicked show a new marker; onClick sets the flag on the first click, so the
		// marker is not shown on later creations.
		if(!app.getmSpUtil().getHasClickMyFriends()) {
			miv_my_friends.setIvNewVisibility(View.VISIBLE); 
		}
		
		miv_my_card = (MyInfoItemWithValueView) mParent.findViewById(R.id.miv_my_card);
		miv_my_card.setOnClickListener(this);
		if(!app.getmSpUtil().getHasClickMyCard()) {
			miv_my_card.setIvNewVisibility(View.VISIBLE); 
		}
		
		miv_return_cash = (MyInfoItemWithValueView) mParent.findViewById(R.id.miv_return_cash);
		miv_return_cash.setOnClickListener(this);
		if(!app.getmSpUtil().getHasClickReturnCash()) {
			miv_return_cash.setIvNewVisibility(View.VISIBLE); 
		}
		
		rl_my_info = (RelativeLayout) mParent.findViewById(R.id.rl_my_info);
		rl_my_info.setOnClickListener(this);
		
		iv_account_next = (ImageView) mParent.findViewById(R.id.iv_account_next);
		iv_account_new = (ImageView) mParent.findViewById(R.id.iv_account_new);
		// Until the balance row is first clicked, the arrow is replaced by the new marker;
		// otherwise the layout's default states stand.
		if(!spUtil.getHasClickAccountMoney()) {
			iv_account_next.setVisibility(View.GONE);
			iv_account_new.setVisibility(View.VISIBLE);
		}
		
		iv_next = (ImageView) mParent.findViewById(R.id.iv_next);
		iv_new = (ImageView) mParent.findViewById(R.id.iv_new);
		// Both branches set both icons, so the account row's state never depends on layout
		// defaults.
		if(spUtil.getHasClickAccount()) {
			iv_new.setVisibility(View.GONE);
			iv_next.setVisibility(View.VISIBLE);
		} else {
			iv_next.setVisibility(View.GONE);
			iv_new.setVisibility(View.VISIBLE);
		}
		
		stv_click_recharge = (ShimmerTextView) mParent.findViewById(R.id.stv_click_recharge);
		// The Shimmer outlives the view, so a recreated view reuses it after any running animation
		// on the old view is cancelled.
		if(shimmer == null){
			shimmer = new Shimmer();
			shimmer.start(stv_click_recharge);
		} else {
			if(shimmer.isAnimating()) {
				shimmer.cancel();
			}
			shimmer.start(stv_click_recharge);
		}
		
		miv_account = (MyInfoItemWithValueView) mParent.findViewById(R.id.miv_account);
		miv_account.setOnClickListener(this);
		miv_user_transfer = (MyInfoItemWithValueView) mParent.findViewById(R.id.miv_user_transfer);
		miv_user_transfer.setOnClickListener(this);
		// The transfer row shows no value text; getData only toggles its visibility.
		miv_user_transfer.setValueVisibility(View.GONE);
		miv_vouchers = (MyInfoItemWithValueView) mParent.findViewById(R.id.miv_vouchers);
		miv_vouchers.setOnClickListener(this);
		
		mTitle = (TextView) mParent.findViewById(R.id.title_text);
		// Placeholder title until a successful getData replaces it with the user's name.
		mTitle.setText(R.string.tab_my);
		ib_exit = (ImageButton) mParent.findViewById(R.id.ib_exit);
		tv_level = (TextView) mParent.findViewById(R.id.tv_level);
		// Default level text with the stored phone, overwritten by getData's userLevel when the
		// request succeeds.
		if(!TextUtils.isEmpty(spUtil.getTel())){
			tv_level.setText("会员("+spUtil.getTel()+")");
		}else{
			tv_level.setText("会员");
		}
		tv_integral = (TextView) mParent.findViewById(R.id.tv_integral);
		
		tv_account_balance_count = (TextView) mParent.findViewById(R.id.tv_account_balance_count);
		tv_my_order_count = (TextView) mParent.findViewById(R.id.tv_my_order_count);
		tv_discount_coupon_count = (TextView) mParent.findViewById(R.id.tv_discount_coupon_count);
		tv_cyccr_count = (TextView) mParent.findViewById(R.id.tv_cyccr_count);
		image = (ImageView) mParent.findViewById(R.id.user_head);
		rl_account_balance = (RelativeLayout) mParent.findViewById(R.id.rl_account_balance);
		rl_my_order = (RelativeLayout) mParent.findViewById(R.id.rl_my_order);
		rl_my_discount_coupon = (RelativeLayout) mParent.findViewById(R.id.rl_my_discount_coupon);
		rl_cyccr = (RelativeLayout) mParent.findViewById(R.id.rl_cyccr);

		
		rl_account_balance.setOnClickListener(this);
		rl_my_order.setOnClickListener(this);
		rl_my_discount_coupon.setOnClickListener(this);
		rl_cyccr.setOnClickListener(this);
		ib_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row opens its own activity; rows with a first-click flag set it before starting the
		// activity, so the marker state persists across creations.
		switch (v.getId()) {
		case R.id.ib_exit:
			DialogUtil.getTipsDialog(mActivity, "提示", "确认退出当前账户？", new DialogUtil.OnClickButtonListener() {
				@Override
				public void ok(Bundle bundle) {
					// Logging out clears the user id and key and drops the login flag, so onResume
					// and refresh stop calling getData. When no one is logged in, the flag stays
					// false.
					if (app.getmSpUtil().getLogin()) {
						app.getmSpUtil().setLogin(false);
						app.getmSpUtil().setUserid("");
						app.getmSpUtil().setKey("");
					}
					if(app.mainActivity!=null){
						app.mainActivity.exit();
					}
				}
				
				@Override
				public void cancel() {
					
				}
			}).show();
			
			break;
		case R.id.rl_my_info:
			// Flag and icons are updated together, so the current view matches what initView will
			// show next time.
			spUtil.setHasClickAccount(true);
			iv_new.setVisibility(View.GONE);
			iv_next.setVisibility(View.VISIBLE);
			Intent intent = new Intent(mActivity, AccountSafeActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_account_balance:
			if(!spUtil.getHasClickAccountMoney()) {
				spUtil.setHasClickAccountMoney(true);
				iv_account_new.setVisibility(View.GONE);
				iv_account_next.setVisibility(View.VISIBLE);
			}
			// intent is declared in the rl_my_info case and reused here; a switch body is one
			// scope in Java, so later cases only assign it.
			intent = new Intent(mActivity, AccountMoneyActivity.class);
			startActivity(intent);
			break;
		case R.id.miv_account:
			intent = new Intent(mActivity, AccountActivity.class);
			startActivity(intent);
			break;
		case R.id.miv_user_transfer:
			intent = new Intent(mActivity, UserTransferActivity.class);
			startActivity(intent);
			break;
			
		case R.id.miv_return_cash: // 返现
			if(!app.getmSpUtil().getHasClickReturnCash()) {
				app.getmSpUtil().setHasClickReturnCash(true);
				miv_return_cash.setIvNextVisibility(View.VISIBLE);
			}
			intent = new Intent(mActivity, ReturnCashActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_my_order:
			intent = new Intent(mActivity, MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.miv_vouchers:
			intent = new Intent(mActivity, MyVouchersActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_my_discount_coupon:
			intent = new Intent(mActivity, MyCouponActivity.class);
			startActivity(intent);
			break;
		case R.id.miv_my_card:
			if(!app.getmSpUtil().getHasClickMyCard()) {
				app.getmSpUtil().setHasClickMyCard(true);
				miv_my_card.setIvNextVisibility(View.VISIBLE);
			}
			startActivity(new Intent(mActivity, WithdrawCashCardActivity.class));
			break;
			
		case R.id.rl_my_invoice_manager:
			intent = new Intent(mActivity, InvoiceManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_cyccr:
			intent = new Intent(mActivity, MyPassengerActivity.class);
			startActivity(intent);
			break;
		case R.id.miv_my_friends:
			if(!app.getmSpUtil().getHasClickMyFriends()) {
				app.getmSpUtil().setHasClickMyFriends(true);
				miv_my_friends.setIvNextVisibility(View.VISIBLE);
			}
			startActivity(new Intent(mActivity, MyFriendsFragmentActivity.class));
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onResume() {
		// Reloads on every resume, such as on return from any activity started by onClick, but
		// only while logged in.
		if (app.getmSpUtil().getLogin()) {
			getData();
		}
		super.onResume();
	}
	
	/**
	 * Same guard as onResume, letting callers outside the lifecycle reload the data.
	 */
	public void refresh(){
		if (app.getmSpUtil().getLogin()) {
			getData();
		}
	}

}
