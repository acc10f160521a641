/*
 * Shows the user's vouchers in a pull-to-refresh list that loads pages of ten from the server.
 * Pulling down resets to page 1 and replaces the list, pulling up requests the next page and
 * appends to it, and initView loads page 1 on start. getData shows a loading dialog and sends the
 * request. Gson reads the reply into MyVoucherBean, which is turned into string maps in
 * voucherList, the list MyVouchersAdapter shares. pageIndex is stepped back when a page fails or
 * comes back empty.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.adapter.MyVouchersAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.MyVoucherBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的优惠券
 */
public class MyVouchersActivity extends Activity {


    private MApplication app;
    //user's info
    private SharePreferenceUtil spUtil;
    /**
     * Read once in initView and sent with every request as userid and verifycode.
     */
    private String userId;
    private String verifyCode;


    /**
     * Number of the page last requested, starting at 1; each request asks for pageSize rows.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    private PullToRefreshListView lv_coupon = null;
    private MyVouchersAdapter myVouchersAdapter;
    /**
     * When true, the next successful reply replaces voucherList; when false, it appends to it.
     */
    private boolean refresh = false;

    /**
     * Handed to MyVouchersAdapter in initView, so rows added or cleared here show after
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> voucherList = null;
    private TextView tv_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vouchers);
        initView();
    }

    private Dialog mDialog;

    private void initView() {
        app = MApplication.getInstance();
        spUtil = app.getmSpUtil();
        userId = spUtil.getUserid();
        verifyCode = spUtil.getkey();
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);

        TitleView mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle(R.string.my_vouchers);
        mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });



        voucherList = new ArrayList<HashMap<String, String>>();


        lv_coupon = (PullToRefreshListView) findViewById(R.id.lv_coupon);
        myVouchersAdapter = new MyVouchersAdapter(this, voucherList);
        lv_coupon.setAdapter(myVouchersAdapter);
        lv_coupon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新操作

                String label = DateUtils.formatDateTime(MyVouchersActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Pull-down always restarts at page 1 and marks the reply to replace the current
                // rows.
                pageIndex = 1;
                refresh = true;
                RequestParams params = new RequestParams();
                params.put("userid", userId);
                params.put("pageSize", String.valueOf(pageSize));
                params.put("pageIndex", String.valueOf(pageIndex));
                params.put("verifycode", verifyCode);
                getData(params);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                //上拉加载
                pageIndex++;
                // pageIndex has already been advanced; if this page fails or comes back empty, the
                // reply handler steps it back, so the next pull-up asks for the same page again.
                refresh = false;
                RequestParams params = new RequestParams();
                params.put("userid", userId);
                params.put("pageSize", String.valueOf(pageSize));
                params.put("pageIndex", String.valueOf(pageIndex));
                params.put("verifycode", verifyCode);
                getData(params);

            }
        });
        // These labels apply only to the bottom loading layout (start excluded, end included),
        // which pull-up uses.
        lv_coupon.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        lv_coupon.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Tapping a voucher does nothing.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        lv_coupon.setRefreshing();
        // On the first load, refresh is still false and pageIndex is 1, so page 1's rows are
        // appended to the empty list.
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("verifycode", verifyCode);
        getData(params);


    }

    private void getData(RequestParams params) {
        // Each request dismisses the previous dialog and creates a new one. The field holds only
        // the latest one, so only that dialog is dismissed when any reply arrives.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = DialogUtil.getLoadingDialog(this);
        mDialog.show();

        // Both callbacks call onRefreshComplete, so the pull indicator stops whether the request
        // succeeds or fails.
        String url = URLManage.GetVouchersNew();
        HttpUtil.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                super.onFailure(statusCode, headers, responseBody, e);
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                // A failed page is given back: a failed request for page 3 leaves pageIndex at 2,
                // and page 1 is never decremented.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                lv_coupon.onRefreshComplete();
                // A status of 0, where no HTTP status was received, is shown as a network failure;
                // any other status as a server failure.
                if (statusCode == 0) {
                    T.showShort(getApplicationContext(), R.string.http_failure);
                } else {
                    T.showShort(getApplicationContext(), R.string.server_failure);
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                L.i("json", json.toString());
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                try {
                    Gson gson = new Gson();
                    // Gson fills MyVoucherBean from the reply's JSON; the fields read below are
                    // resultcode, msg and the data list.
                    MyVoucherBean vouchers = gson.fromJson(json.toString(), MyVoucherBean.class);
                    if (vouchers.resultcode == 0) {
                        // A pull-down clears the old rows only here, on a successful resultcode,
                        // so a failed refresh keeps them.
                        if (refresh) {
                            if (voucherList != null) {
                                voucherList.clear();
                            }
                        }

                        // An empty page means there is nothing more to load; pageIndex is stepped
                        // back so a later pull-up retries the same page.
                        if (vouchers.data.size() == 0) {
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        } else {

                            for (MyVoucherBean.Data data : vouchers.data) {
                                HashMap<String, String> map = new HashMap<>();
                                // Each row map holds value, the two dates, and the total, unused
                                // and used counts, all as strings.
                                map.put("value", String.valueOf(data.Cost));
                                // Only the first ten characters of each time string are kept. A
                                // shorter or null value throws, and the catch below still updates
                                // the adapter and calls onRefreshComplete.
                                map.put("start_time", data.StartTime.substring(0, 10));
                                map.put("end_time", data.EndTime.substring(0, 10));
                                map.put("total", String.valueOf(data.allNum));
                                map.put("unuse", String.valueOf(data.unUseNum));
                                map.put("use", String.valueOf(data.useNum));
                                voucherList.add(map);
                            }
                        }

                    } else {
                        // On a server-side failure the page is given back, as on a network
                        // failure, and the server's msg is shown.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        T.showShort(getApplicationContext(), vouchers.msg);
                    }

                    // The empty-text view tracks the list after every parsed reply, including one
                    // with an error resultcode.
                    if (voucherList.size() <= 0) {
                        tv_no_data.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_data.setVisibility(View.GONE);
                    }

                    myVouchersAdapter.notifyDataSetChanged();
                    lv_coupon.onRefreshComplete();


                } catch (Exception e) {
                    // A parse error, such as a null data list, is logged; rows added before it
                    // stay and are drawn, and the pull indicator is stopped.
                    L.e(e.toString());
                    myVouchersAdapter.notifyDataSetChanged();
                    lv_coupon.onRefreshComplete();
                }
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing from a request that had not answered.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
