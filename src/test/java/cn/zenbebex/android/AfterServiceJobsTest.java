/*
 * Exercises the screens used after a ride: a second payment of an owed amount, rating an order
 * from the rating list or a direct intent, a bill dispute, an order's chat with picture and voice
 * rows, and a pushed notice passed from the splash screen through the main screen. Orders come
 * from the order helper, which books, pays and then moves each order through named backend states,
 * so every test starts from a known status. Results are checked both on screen and in the
 * backend's store rows, and activities started for a result are fed back with receiveResult to
 * check how the caller reacts.
 */
package cn.zenbebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;

import cn.zenbebex.android.activity.HandletwicepayActivity;
import cn.zenbebex.android.activity.myinfo.EvaluateServiceActivity;
import cn.zenbebex.android.activity.myinfo.EvaluateServiceFragmentActivity;
import cn.zenbebex.android.activity.order.BillDoubtsActivity;
import cn.zenbebex.android.activity.order.ChattingRecordsActivity;
import cn.zenbebex.android.activity.order.ImgShowActivity;
import cn.zenbebex.android.activity.order.PayAndEvaluationActivity;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.view.ChatImageViewDemo;
import cn.zenbebex.android.view.PlayBubble;

/** Second payment and final bill, rating, bill dispute, an order's chat and a pushed notice. */
public class AfterServiceJobsTest extends AppTestCase {

    @Test
    public void secondPaymentSettlesTheBill() throws Exception {
        SharePreferenceUtil sp = loginAs("13800000001", "123456");
        // The owe state with fee=35.5 leaves an amount unpaid, and the 35.5 shows as the other
        // fee.
        String orderid = order(sp, "dispatch", "service", "owe&fee=35.5");
        double before = user(sp).get("balance").getAsDouble();
        double owed = stored(orderid).get("unpaid").getAsDouble();
        // The screens show the owed amount with two decimals; 35.5 would read 35.50.
        String shown = String.format("%.2f", owed);

        PayAndEvaluationActivity bill = payAndEvaluation(orderid);
        waitUntil("fee lines", () -> text(bill, R.id.unpaidmoney).equals(shown + "元"));
        JsonObject fees = stored(orderid).getAsJsonObject("extinfo");
        assertEquals(fees.get("overkmmoney").getAsString() + "元", text(bill, R.id.beyond_mileage));
        assertEquals("35.5元", text(bill, R.id.tv_other_fee));

        click(bill, R.id.two_payment);
        // The second payment is started for a result, which the bill screen acts on later.
        Intent next = shadowOf(bill).getNextStartedActivityForResult().intent;
        assertEquals(HandletwicepayActivity.class.getName(), next.getComponent().getClassName());
        HandletwicepayActivity pay = launch(next);
        assertEquals("待付金额：" + shown + "元", text(pay, R.id.tv_twice_money));
        // 123456 is the log-in password, not the pay password, so the order stays in status 9.
        payWith(pay, "123456");
        waitForToast("支付密码错误");
        assertFalse(pay.isFinishing());
        assertEquals(9, stored(orderid).get("status").getAsInt());
        payWith(pay, "666666");
        waitForToast("支付成功");
        // A paid second payment finishes with result code 18.
        assertEquals(18, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());

        JsonObject row = stored(orderid);
        // Settling moves the order to status 6, clears unpaid and takes exactly the owed amount
        // from the balance.
        assertEquals(6, row.get("status").getAsInt());
        assertEquals(0, row.get("unpaid").getAsDouble(), 0.001);
        assertEquals(before - owed, user(sp).get("balance").getAsDouble(), 0.001);

        // Result 18 fed back to the bill screen makes it finish.
        shadowOf(bill).receiveResult(next, 18, null);
        assertTrue(bill.isFinishing());
    }

    @Test
    public void ratingFromTheListMovesTheOrderToRated() throws Exception {
        SharePreferenceUtil sp = loginAs("13800000001", "123456");
        String orderid = order(sp, "dispatch", "service", "finish");
        // The driver's job number is used later to look up the driver's reviews.
        String job = stored(orderid).get("jobnumber").getAsString();

        // 我的 → 账户安全 → 服务评价 opens the list with no extras; tab 未评价 lists the finished order
        EvaluateServiceFragmentActivity list = launch(EvaluateServiceFragmentActivity.class);
        click(list, R.id.tv_tab_1);
        ListView notRated = waitForRow(list, orderid);
        int at = rowOf(notRated, orderid);
        // rowOf gives an adapter position, which is passed as both position and id.
        notRated.performItemClick(null, at, at);
        Intent form = waitForStarted(list, EvaluateServiceActivity.class);
        // "0" tells the form the order has no rating yet.
        assertEquals("0", form.getStringExtra("isremark"));
        EvaluateServiceActivity rate = launch(form);
        // The form has loaded the order once it shows the hourly way of use.
        waitUntil("rating form", () -> text(rate, R.id.tv_car_use_way).equals("时租"));
        ((RatingBar) rate.findViewById(R.id.rb_no)).setRating(4);
        type(rate, R.id.et_remark_content, "司机很准时");
        click(rate, R.id.btn_submit);
        waitForToast("提交成功");
        assertEquals(1, shadowOf(rate).getResultCode());
        assertTrue(rate.isFinishing());

        // result 1 reloads the tab: the order has left 未评价 and shows under 已评价 with its rating
        shadowOf(list).receiveResult(form, 1, null);
        // The tab reloads after result 1 and the order no longer appears in it.
        waitUntil("reloaded", () -> rowOf(notRated, orderid) < 0);
        click(list, R.id.tv_tab_2);
        ListView rated = waitForRow(list, orderid);
        // Draws the row through the adapter to read its fields.
        View row = rated.getAdapter().getView(rowOf(rated, orderid), null, rated);
        assertEquals("已评价", ((TextView) row.findViewById(R.id.tv_is_remark)).getText().toString());
        assertEquals("司机很准时", ((TextView) row.findViewById(R.id.tv_remark_content)).getText().toString());
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0.01);

        // the review is among the driver's (as car info lists them), and the bill screen's 评价 button shows it back
        JSONObject review = call("/OrderInfo.asmx/GetDriverRemarkList?jobnumber=" + job + "&pagesize=10&pageindex=1")
                .getJSONArray("data").getJSONObject(0);
        assertEquals("司机很准时", review.getString("content"));
        assertEquals(4, review.getInt("score"));
        PayAndEvaluationActivity bill = payAndEvaluation(orderid);
        waitUntil("order detail", () -> text(bill, R.id.totalmoney).endsWith("元"));
        // Waits until the bill screen has loaded the rating into its evaluationContent field, read
        // by reflection.
        waitUntil("rating", () -> field(bill, "evaluationContent") != null);
        EvaluateServiceActivity shown = launch(openFor(bill, R.id.serv_bt, EvaluateServiceActivity.class));
        waitUntil("rating shown", () -> shown.findViewById(R.id.ll_has_grade).getVisibility() == View.VISIBLE);
        assertEquals("司机很准时", text(shown, R.id.tv_remark_content));
        assertEquals(4f, ((RatingBar) shown.findViewById(R.id.rb_has)).getRating(), 0.01);
        // A rated order shows the rating read-only, with no submit button.
        assertEquals(View.GONE, shown.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void ratingOnTheSecondPageReloadsTheTabFromItsFirstPage() throws Exception {
        SharePreferenceUtil sp = loginAs("13800000001", "123456");
        // Creates at least 11 unrated orders so the tab needs a second page of 10.
        while (unrated(sp) < 11) {
            order(sp, "dispatch", "service", "finish");
        }
        int n = unrated(sp);
        EvaluateServiceFragmentActivity list = launch(EvaluateServiceFragmentActivity.class);
        click(list, R.id.tv_tab_1);
        waitUntil("tab 未评价", () -> list.getSupportFragmentManager().findFragmentByTag("evaluate_service_1") != null);
        Fragment tab = list.getSupportFragmentManager().findFragmentByTag("evaluate_service_1");
        PullToRefreshListView pull = tab.getView().findViewById(R.id.lv_evaluate_service);
        ListView lv = pull.getRefreshableView();
        waitUntil("first page", () -> dataRows(lv) == 10);
        // the list's pull-up gesture asks for page 2
        PullToRefreshBase.OnRefreshListener2<ListView> pullUp = ReflectionHelpers.getField(pull, "mOnRefreshListener2");
        pullUp.onPullUpToRefresh(pull);
        waitUntil("second page", () -> dataRows(lv) == n);

        // Header count plus n - 1 is the last row, which lies on page 2.
        lv.performItemClick(null, lv.getHeaderViewsCount() + n - 1, n - 1);
        Intent form = waitForStarted(list, EvaluateServiceActivity.class);
        EvaluateServiceActivity rate = launch(form);
        waitUntil("rating form", () -> text(rate, R.id.tv_car_use_way).length() > 0);
        type(rate, R.id.et_remark_content, "很好");
        click(rate, R.id.btn_submit);
        waitForToast("提交成功");
        shadowOf(list).receiveResult(form, 1, null);
        waitUntil("reloaded", () -> dataRows(lv) != n);
        // The reload starts again from page 1, so the list is back to 10 rows rather than n - 1.
        assertEquals(10, dataRows(lv));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void ratingNeedsTextAndSendsAtLeastOneStar() {
        SharePreferenceUtil sp = loginAs("13800000001", "123456");
        String orderid = order(sp, "dispatch", "service", "finish");
        // OrderDetialActivity's 评价服务 button
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateServiceActivity.class);
        intent.putExtra("orderid", orderid);
        intent.putExtra("isremark", "0");
        EvaluateServiceActivity rate = launch(intent);
        waitUntil("rating form", () -> text(rate, R.id.tv_car_use_way).length() > 0);
        // Spaces only count as empty text.
        type(rate, R.id.et_remark_content, "   ");
        click(rate, R.id.btn_submit);
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        // Idles so that any request could finish, then checks that nothing was submitted.
        idleFor(500);
        assertFalse(rate.isFinishing());
        assertEquals("0", stored(orderid).get("isremark").getAsString());

        // the stars left as the screen shows them
        type(rate, R.id.et_remark_content, "很好");
        click(rate, R.id.btn_submit);
        // Waits for a toast other than the empty-text one, which is the server's answer.
        waitUntil("reply", () -> !"评价内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", stored(orderid).get("isremark").getAsString());
        // Stars left untouched are sent as a score of 5.
        assertEquals(5, backend.store.find("remarks", "orderid", orderid).get("score").getAsInt());
    }

    @Test
    public void billDisputeIsSent() {
        SharePreferenceUtil sp = loginAs("13800000001", "123456");
        String orderid = order(sp, "dispatch", "service", "owe&fee=20");
        PayAndEvaluationActivity bill = payAndEvaluation(orderid);
        BillDoubtsActivity doubt = launch(openFor(bill, R.id.bill_doubts_bt, BillDoubtsActivity.class));
        ((CheckBox) doubt.findViewById(R.id.reason1)).setChecked(true);
        ((CheckBox) doubt.findViewById(R.id.reason4)).setChecked(true);
        // Choosing reason 4 reveals the free-text field.
        assertEquals(View.VISIBLE, doubt.findViewById(R.id.reason_text).getVisibility());
        type(doubt, R.id.reason_text, "停车费没有票据");
        click(doubt, R.id.two_payment);
        waitForToast("提交成功");
        assertTrue(doubt.isFinishing());
        JsonObject row = null;
        // Keeps the last dispute row for the order.
        for (JsonObject d : backend.store.table("doubts")) {
            if (d.get("orderid").getAsString().equals(orderid)) row = d;
        }
        assertNotNull(row);
        // The content joins the chosen reasons with "；", with the free text after "其它：".
        assertEquals("超时费用有误；其它：停车费没有票据", row.get("content").getAsString());
    }

    @Test
    public void orderChatShowsTextPictureAndVoice() throws Exception {
        SharePreferenceUtil sp = loginAs("13800000001", "123456");
        String orderid = order(sp, "dispatch");
        String picture = "http://admin.carservice.example/upload/chat1.jpg";
        String voice = "http://admin.carservice.example/upload/chat1.amr";
        // Chat messages whose text is a picture or voice URL.
        call("/op/chat?orderid=" + orderid + "&text=" + enc(picture));
        call("/op/chat?orderid=" + orderid + "&text=" + enc(voice));
        // Robolectric's media player needs info for the voice URL; 3000 ms is its length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));

        // the chat button that PayAndEvaluationActivity and GetOnOrderActivity hide sends these extras
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingRecordsActivity.class);
        intent.putExtra("orderid", orderid);
        intent.putExtra("jobNum", stored(orderid).get("jobnumber").getAsString());
        ChattingRecordsActivity chat = launch(intent);
        ListView lv = list(chat, R.id.msg_listView);
        // Waits for at least three data rows past the header views.
        waitUntil("three messages", () -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 3 + lv.getHeaderViewsCount());

        // Row 0 is the status message added with the dispatch.
        View text = row(lv, 0);
        assertTrue(((TextView) text.findViewById(R.id.tex_msgitem_text)).getText().toString().contains("正在赶往上车地点"));

        View pic = row(lv, 1);
        ChatImageViewDemo image = pic.findViewById(R.id.img_msgitem_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent show = waitForStarted(chat, ImgShowActivity.class);
        assertEquals(picture, show.getStringExtra("imgUrl"));
        // Flag "0" goes with a chat picture.
        assertEquals("0", show.getStringExtra("flag"));
        launch(show);

        View sound = row(lv, 2);
        PlayBubble bubble = sound.findViewById(R.id.mplaybubble);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        bubble.performClick();
        // The first click starts the bubble's animation; a second click stops it and clears it.
        waitUntil("voice playing", () -> bubble.getChildAt(0).getAnimation() != null);
        bubble.performClick();
        assertNull(bubble.getChildAt(0).getAnimation());
    }

    @Test
    public void pushedNoticeTravelsToTheNoticeScreen() {
        sp().setFirst(false);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), TestLogoActivity.class);
        push.putExtra("msg", "您的订单已完成，欢迎评价");
        TestLogoActivity test = launch(push);
        Intent logoIntent = waitForStarted(test, LogoActivity.class);
        LogoActivity logo = launch(logoIntent);
        // Lets the splash screen's delay run out before it starts the main screen.
        idleFor(1500);
        Intent mainIntent = waitForStarted(logo, MainActivity.class);
        // The notice text is carried in the msg extra from the splash screen to the main screen.
        assertEquals("您的订单已完成，欢迎评价", mainIntent.getStringExtra("msg"));
        MainActivity main = launch(mainIntent);
        // The main screen opens the notice screen from that extra.
        ChattingRecordsActivity notice = launch(waitForStarted(main, ChattingRecordsActivity.class));
        ListView lv = list(notice, R.id.msg_listView);
        View row = row(lv, 0);
        assertEquals("您的订单已完成，欢迎评价",
                ((TextView) row.findViewById(R.id.tex_msgitem_text)).getText().toString());
    }

    // ---------------------------------------------------------------- shared steps

    /** Books an hourly car as SubOrderActivity does, pays it with the pay password, then moves it on as dispatch would. */
    private static String order(SharePreferenceUtil sp, String... states) {
        // Departure one hour ahead (3600000 ms), in the format the booking sends.
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000L));
        String orderid = subOrder(sp, "rentcarID", "7", "departureCityID", "130101", "targetCityID", "130101",
                "departureTime", when, "startDetail", "石家庄火车站", "mapposition", "114.4856,38.0105",
                "arriveAdress", "石家庄正定机场", "endposition", "114.6973,38.2807", "passangerName", "张三",
                "passangerTel", "13800000001", "passangerNum", "1", "useHour", "2");
        payOrder(sp, orderid);
        moveOrder(orderid, states);
        return orderid;
    }

    /** Confirms the payment and types the pay password into the dialog. */
    private static void payWith(HandletwicepayActivity pay, String password) {
        click(pay, R.id.btn_twice_pay_confirm);
        enterPayPassword(password);
    }

    /** Opens the bill screen as the current-orders row of a 二次付款 order does. */
    private static PayAndEvaluationActivity payAndEvaluation(String orderid) {
        JsonObject row = stored(orderid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayAndEvaluationActivity.class);
        intent.putExtra("orderid", orderid);
        // The unpaid amount goes as a string, as the row stores it.
        intent.putExtra("unpaidmoney", row.get("unpaid").getAsString());
        intent.putExtra("jobNum", row.get("jobnumber").getAsString());
        return launch(intent);
    }

    private static JsonObject user(SharePreferenceUtil sp) {
        return backend.store.user(sp.getUserid());
    }

    /** The list of the tab shown, once it holds the order's row. */
    private static ListView waitForRow(EvaluateServiceFragmentActivity a, String orderid) {
        // Array holder so the lambda can pass the list out.
        ListView[] found = new ListView[1];
        waitUntil("row of " + orderid, () -> {
            // Checks the three tabs tagged evaluate_service_0 to _2 and uses the visible one.
            for (int i = 0; i < 3; i++) {
                Fragment f = a.getSupportFragmentManager().findFragmentByTag("evaluate_service_" + i);
                if (f != null && f.isVisible()) {
                    ListView lv = ((PullToRefreshListView) f.getView().findViewById(R.id.lv_evaluate_service))
                            .getRefreshableView();
                    found[0] = lv;
                    return rowOf(lv, orderid) > 0;
                }
            }
            return false;
        });
        return found[0];
    }

    /** How many of the member's orders the stand-in lists as not yet rated. */
    private static int unrated(SharePreferenceUtil sp) throws Exception {
        // pageSize=100 asks for all unrated orders in one page.
        return call("/UserService.asmx/UserRemarkList?userId=" + sp.getUserid() + "&verifyCode=" + sp.getkey()
                + "&type=0&pageSize=100&pageIndex=1").getJSONArray("data").length();
    }

    /** The list position of the order's row, or -1. */
    private static int rowOf(ListView lv, String orderid) {
        // Draws each position with no recycled view, header positions included.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            View id = v.findViewById(R.id.tv_order_id);
            if (id != null && ((TextView) id).getText().toString().equals(orderid)) return i;
        }
        return -1;
    }

    /** Data row n of a list (past its header views), as the adapter draws it. */
    private static View row(ListView lv, int n) {
        // Skips the header views so n counts data rows from 0.
        int at = n + lv.getHeaderViewsCount();
        return lv.getAdapter().getView(at, null, lv);
    }
}
