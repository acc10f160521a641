/*
 * Shows the lottery dish screen: a title bar, the activity time from the "time" extra when it is
 * non-empty, and a draw button. A tap sends a logged-out user to LoginAcActivity; a logged-in user
 * gets lottery, which shows a loading dialog and sends the user ID, key and article ID to the
 * Lottery URL. On success it writes the prize or the server message onto the dish and disables the
 * button. mDialog is shared by lottery, its callbacks and onDestroy, which dismisses and clears
 * it.
 */
package cn.zenbebex.android.prisent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The lottery dish, opened by ShareRewardActivity after the article was shared to WeChat. Extras:
 * "id" (the activity article's ID) and "time" (its activity-time text). The draw is made by the
 * server (获取抽奖结果), which also keeps the one-draw-a-day rule; the prize is shown on the dish.
 */
public class PrisentDishActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PrisentDishActivity";
    /**
     * The article ID, read once from the "id" extra in onCreate and sent with every draw request.
     */
    private String id;
    private TextView tv_dish;
    private Button btn_lottery;
    private Dialog mDialog;
    private SharePreferenceUtil spUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prisent_dish);
        spUtil = MApplication.getInstance().getmSpUtil();
        id = getIntent().getStringExtra("id");
        String time = getIntent().getStringExtra("time");
        TitleView mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle("幸运抽奖");
        mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        TextView tv_lottery_time = (TextView) findViewById(R.id.tv_lottery_time);
        if (!TextUtils.isEmpty(time)) {
            tv_lottery_time.setText(time);
        }
        tv_dish = (TextView) findViewById(R.id.tv_dish);
        btn_lottery = (Button) findViewById(R.id.btn_lottery);
        btn_lottery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_lottery:
            // Without a login there is no user ID or key to send, so the draw is skipped and the
            // login screen opened; the user must tap again after logging in.
            if (!spUtil.getLogin()) {
                T.showShort(getApplicationContext(), "请先登录");
                startActivity(new Intent(getApplicationContext(), LoginAcActivity.class));
                break;
            }
            lottery();
            break;
        default:
            break;
        }
    }

    /**
     * 获取抽奖结果
     */
    private void lottery() {
        // A new dialog is made for each draw and kept in mDialog so that the callbacks and
        // onDestroy can dismiss it.
        mDialog = DialogUtil.getLoadingDialog(this);
        mDialog.show();
        RequestParams params = new RequestParams();
        params.put("userid", spUtil.getUserid());
        params.put("verifyCode", spUtil.getkey());
        params.put("id", id);
        HttpUtil.get(URLManage.Lottery(), params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Status 0 means no HTTP response arrived, so it is shown as a network failure;
                // any real status code is shown as a server failure.
                if (statusCode == 0) {
                    T.showShort(getApplicationContext(), R.string.http_failure);
                } else {
                    T.showShort(getApplicationContext(), R.string.server_failure);
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                L.i(TAG, json.toString());
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // A missing or non-numeric resultcode becomes -1, which takes the failure branch
                // and only toasts msg.
                int resultcode = json.optInt("resultcode", -1);
                String msg = json.optString("msg");
                if (resultcode == 0) {
                    JSONObject data = json.optJSONObject("data");
                    // An empty or missing prizename makes the dish show the server's msg text in
                    // place of the congratulation.
                    String prize = data != null ? data.optString("prizename") : "";
                    if (TextUtils.isEmpty(prize)) {
                        tv_dish.setText(msg);
                    } else {
                        tv_dish.setText("恭喜您获得\n" + prize);
                    }
                    // One draw per share: the dish keeps its prize.
                    btn_lottery.setEnabled(false);
                    if (!TextUtils.isEmpty(msg)) {
                        T.showShort(getApplicationContext(), msg);
                    }
                } else {
                    // On any non-zero result the button stays enabled, so the user can try again.
                    T.showShort(getApplicationContext(), msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open loading dialog from outliving the activity's window; a
        // callback that arrives later finds mDialog null and skips its dismiss.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
