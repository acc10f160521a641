/*
 * Tests orders after booking: the current-orders tab, the history with deletion, the detail screen
 * and its share coupon, map tracking, cancelling with its refund rules, changing the passenger,
 * and car info with reviews and favourites. Each test books hourly orders through order(...),
 * which can pay an order and move it on through backend states. Every id is recorded in placed, so
 * that releaseDrivers can move those orders to service and finish after each test and free their
 * drivers for later tests. Rows are found by the order's start address, made unique by a running
 * serial. Before a row is searched for, the list is laid out tall so that all its rows exist as
 * children. Assertions compare the screens with the rows held in backend.store.
 */
package cn.zenbebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zenbebex.android.activity.CarLocationActivity;
import cn.zenbebex.android.activity.myinfo.CarPathActivity;
import cn.zenbebex.android.activity.myinfo.DriverInfoActivity;
import cn.zenbebex.android.activity.myinfo.MyCouponActivity;
import cn.zenbebex.android.activity.myinfo.MyOrderActivity;
import cn.zenbebex.android.activity.myinfo.OrderDetialActivity;
import cn.zenbebex.android.activity.myinfo.WinOrderDetailActivity;
import cn.zenbebex.android.activity.order.CancelOrderActivity;
import cn.zenbebex.android.activity.order.CarInfoActivity;
import cn.zenbebex.android.activity.order.GetOnOrderActivity;
import cn.zenbebex.android.activity.order.PayAndEvaluationActivity;
import cn.zenbebex.android.activity.order.RoutePlanActivity;
import cn.zenbebex.android.activity.zuche.ChangePassengerActivity;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.wxapi.WXEntryActivity;
import server.Store;

/** Orders after booking, made through the stand-in and moved on by its operator route. */
public class OrderJobsTest extends AppTestCase {

    /**
     * Static, because JUnit builds a new instance for each test, and addresses must stay unique
     * across every test of the run.
     */
    private static int serial;

    /**
     * Set before each test. aSixthCancelInADayIsRefused replaces it so that order(...) books for
     * another member.
     */
    private SharePreferenceUtil sp;
    /**
     * The ids booked by the running test, read back by releaseDrivers.
     */
    private final List<String> placed = new ArrayList<String>();

    @Before
    public void signIn() {
        // Every test starts logged in as the first member.
        sp = loginAs("13800000001", "123456");
    }

    /** The drivers are few: the operator ends every service a test left running. */
    @After
    public void releaseDrivers() {
        // Each placed order is sent to service and then to finish. The replies are not checked, so
        // orders that are already finished or cancelled pass through too.
        for (String id : placed) {
            operate(id, "service");
            operate(id, "finish");
        }
    }

    // current orders

    @Test
    public void currentOrdersTabShowsRowsAndOpensTheScreenOfEachStatus() {
        // Four orders at four stages: unpaid, dispatched, in service, and owing a second payment.
        String unpaid = order(false);
        String dispatched = order(true, "dispatch");
        String inService = order(true, "dispatch", "service");
        String owing = order(true, "dispatch", "service", "owe");
        MainActivity main = mainOnTab(1);

        // The row is located by the unique start address of the unpaid order.
        View row = row(currentOrders(main), address(unpaid));
        assertEquals("等待付款", text(row, R.id.car_state));
        assertEquals("经济型", text(row, R.id.car_style));
        row.findViewById(R.id.btn_call_driver).performClick();
        // An unpaid order cannot call a driver; a toast asks the member to pay first.
        waitForToast("您尚未付款，支付后才能派车。");
        row.findViewById(R.id.btn_call_custom_server).performClick();
        assertEquals("tel:01012345678", shadowOf(main).getNextStartedActivity().getDataString());
        row.performClick();
        // An unpaid row opens the order detail.
        assertEquals(unpaid, waitForStarted(main, OrderDetialActivity.class).getStringExtra("orderid"));

        row = row(currentOrders(main), address(dispatched));
        assertEquals("司机已出发", text(row, R.id.car_state));
        row.findViewById(R.id.btn_call_driver).performClick();
        // A dispatched row dials the driver's phone stored on the order.
        assertEquals("tel:" + Store.str(stored(dispatched), "driverphone"),
                shadowOf(main).getNextStartedActivity().getDataString());
        row.performClick();
        // A dispatched row opens the route plan, passing along the driver's job number.
        Intent plan = waitForStarted(main, RoutePlanActivity.class);
        assertEquals(dispatched, plan.getStringExtra("orderid"));
        assertEquals(Store.str(stored(dispatched), "jobnumber"), plan.getStringExtra("jobNum"));

        row(currentOrders(main), address(inService)).performClick();
        // An order in service opens the on-board screen.
        assertEquals(inService, waitForStarted(main, GetOnOrderActivity.class).getStringExtra("orderid"));

        row = row(currentOrders(main), address(owing));
        assertEquals("二次付款（未支付）", text(row, R.id.car_state));
        row.performClick();
        Intent pay = waitForStarted(main, PayAndEvaluationActivity.class);
        assertEquals(owing, pay.getStringExtra("orderid"));
        // The owing row passes the stored unpaid amount as a string extra.
        assertEquals(Store.str(stored(owing), "unpaid"), pay.getStringExtra("unpaidmoney"));
    }

    // order history

    @Test
    public void orderHistoryListsByTabAndDeletesAFinishedOrder() {
        String finished = order(true, "dispatch", "service", "finish");
        String unpaid = order(false);
        MainActivity main = mainOnTab(1);
        // The right button of the current-orders fragment opens the order history.
        click(MainActivity.mFragments[1].getView(), R.id.right_btn);
        MyOrderActivity history = launch(waitForStarted(main, MyOrderActivity.class));
        ListView all = list(history, R.id.lv_my_order);

        View done = row(all, address(finished));
        assertEquals("订单完成", text(done, R.id.tv_order_status));
        // The delete icon is hidden on orders that are not finished.
        assertEquals(View.GONE, row(all, address(unpaid)).findViewById(R.id.img_order_delete).getVisibility());
        done.findViewById(R.id.img_order_delete).performClick();
        // pressOk confirms the delete dialog.
        pressOk();
        waitForToast("删除成功");
        assertNull(find(all, address(finished)));
        // Deletion sets a flag on the stored row; it does not remove the row.
        assertTrue(isTrue(stored(finished), "deleted"));

        click(history, R.id.tv_tab_1);
        // Each history tab has a list with the same id, so the one that is visible is searched
        // for.
        ListView waiting = visibleList(history, R.id.lv_my_order);
        View row = row(waiting, address(unpaid));
        // The click goes through the list's item listener, at the row's own position.
        waiting.performItemClick(row, waiting.getPositionForView(row), 0);
        assertEquals(unpaid, waitForStarted(history, OrderDetialActivity.class).getStringExtra("orderid"));
    }

    @Test
    public void deletingTwoFinishedOrdersBeforeEitherReplyRemovesBothRows() {
        String upper = order(true, "dispatch", "service", "finish");
        String lower = order(true, "dispatch", "service", "finish");
        MainActivity main = mainOnTab(1);
        click(MainActivity.mFragments[1].getView(), R.id.right_btn);
        MyOrderActivity history = launch(waitForStarted(main, MyOrderActivity.class));
        ListView all = list(history, R.id.lv_my_order);
        View a = row(all, address(upper));
        View b = row(all, address(lower));
        // Swaps the pair so that a is the upper row. Deleting the upper row first could shift
        // positions below it.
        if (all.getPositionForView(a) > all.getPositionForView(b)) {
            View c = a;
            a = b;
            b = c;
            String id = upper;
            upper = lower;
            lower = id;
        }
        // both confirmed before either reply comes back
        a.findViewById(R.id.img_order_delete).performClick();
        pressOk();
        // b was found before the first deletion. It is clicked while the first delete request is
        // still waiting for its reply.
        b.findViewById(R.id.img_order_delete).performClick();
        pressOk();
        // Counting toasts now, then waiting for two more, proves that both replies were handled.
        int toasts = ShadowToast.shownToastCount();
        waitUntil("both replies", () -> ShadowToast.shownToastCount() == toasts + 2);
        // Neither row may survive when the replies come back in a burst.
        assertNull(find(all, address(upper)));
        assertNull(find(all, address(lower)));
    }

    // order detail

    @Test
    public void orderDetailShowsTheDriverAndSharingItGivesACoupon() throws Exception {
        String id = order(true, "dispatch", "service", "finish");
        OrderDetialActivity detail = detail(id);
        // The detail loads asynchronously, so the status text is waited for.
        waitUntil("detail", () -> text(detail, R.id.tv_order_status).equals("订单状态：订单完成"));
        String driver = Store.str(stored(id), "drivername");
        assertEquals("司机信息：" + driver + "-" + Store.str(stored(id), "jobnumber"),
                text(detail, R.id.tv_driver_info));
        // A finished order has no cancel button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_cancel_order).getVisibility());

        DriverInfoActivity info = launch(openFor(detail, R.id.rl_driver_info, DriverInfoActivity.class));
        waitUntil("driver", () -> text(info, R.id.tv_driver_name).equals("姓名：" + driver));

        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_share_order).getVisibility());
        // the same action broadcast by another app is no share
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.zenbebex.android.wxordershare.success"));
        shadowOf(Looper.getMainLooper()).idle();
        // Gives any request caused by the broadcast time to reach the store before the test checks
        // that nothing was recorded.
        Thread.sleep(500);
        assertFalse(isTrue(stored(id), "shared"));
        click(detail, R.id.btn_share_order);
        // Launching the WeChat entry screen completes the share. The backend then marks the order
        // as shared and shows the coupon dialog.
        launch(waitForStarted(detail, WXEntryActivity.class));
        Dialog shared = waitForDialog("到我的优惠劵中查看。");
        assertTrue(isTrue(stored(id), "shared"));
        // The dialog's OK button opens the member's coupons.
        click(shared, R.id.ok_bt);
        MyCouponActivity coupons = launch(waitForStarted(detail, MyCouponActivity.class));
        ListView list = list(coupons, R.id.lv_coupon);
        // The list must show a coupon named as the share coupon.
        waitUntil("shared coupon", () -> shows(list, "分享优惠券"));
    }

    // tracking

    @Test
    public void trackTheDispatchedCarAndTheCarInService() {
        String coming = order(true, "dispatch");
        String driving = order(true, "dispatch", "service");
        MainActivity main = mainOnTab(1);

        row(currentOrders(main), address(coming)).findViewById(R.id.btn_driver_location).performClick();
        CarLocationActivity route = launch(waitForStarted(main, CarLocationActivity.class));
        // The info text gives an estimate of whole minutes and a decimal distance in kilometres.
        waitUntil("car on its way", () -> text(route, R.id.tv_info).matches("预计约\\d+分钟，[\\d.]+公里"));
        // line() stays null until a route polyline has been added to the map.
        waitUntil("route to the pick-up point", () -> line(route, R.id.bmapView) != null);

        // The car_location button of a dispatched row opens the route plan.
        row(currentOrders(main), address(coming)).findViewById(R.id.car_location).performClick();
        RoutePlanActivity plan = launch(waitForStarted(main, RoutePlanActivity.class));
        waitUntil("estimate", () -> text(plan, R.id.tv_info).matches("预计约\\d+分钟，[\\d.]+公里"));
        waitUntil("planned route", () -> line(plan, R.id.map) != null);

        View row = row(currentOrders(main), address(driving));
        // For an order in service, the same button is labelled as the driving track.
        assertEquals("行驶轨迹", text(row, R.id.car_location));
        row.findViewById(R.id.btn_driver_location).performClick();
        CarLocationActivity position = launch(waitForStarted(main, CarLocationActivity.class));
        // A car in service shows one overlay, its marker, on the location screen.
        waitUntil("car marker", () -> overlays(position, R.id.bmapView).size() == 1);
        row.findViewById(R.id.car_location).performClick();
        CarPathActivity path = launch(waitForStarted(main, CarPathActivity.class));
        waitUntil("track so far", () -> line(path, R.id.bmapView) != null);
        // The whole track so far is drawn as one polyline of eleven points.
        assertEquals(11, line(path, R.id.bmapView).getPoints().size());
        row.performClick();
        GetOnOrderActivity onboard = launch(waitForStarted(main, GetOnOrderActivity.class));
        waitUntil("service route", () -> line(onboard, R.id.map) != null);
    }

    /** The map screens of a dispatched order and of one in service whose points are unknown say so. */
    @Test
    public void routeScreensOfAnOrderWithoutPointsSaySo() {
        String coming = order(true, "dispatch");
        String driving = order(true, "dispatch", "service");
        for (String id : new String[] {coming, driving}) {
            // Blanking both stored positions leaves the map screens nothing to route between.
            stored(id).addProperty("mapposition", "");
            stored(id).addProperty("endposition", "");
        }
        MainActivity main = mainOnTab(1);
        row(currentOrders(main), address(coming)).performClick();
        launch(waitForStarted(main, RoutePlanActivity.class));
        waitForToast("未能获取地址信息");
        // Clearing the toasts keeps the second wait from matching the first screen's toast.
        ShadowToast.reset();
        row(currentOrders(main), address(driving)).performClick();
        launch(waitForStarted(main, GetOnOrderActivity.class));
        waitForToast("未能获取地址信息");
    }

    // cancelling

    @Test
    public void cancelAPaidOrderRefundsTheBalance() {
        // The balance is taken before booking. A free cancel must bring it back to this amount.
        double before = balance();
        String id = order(true);
        OrderDetialActivity detail = detail(id);
        // The cancel button becomes visible once the detail has loaded.
        waitUntil("detail", () -> detail.findViewById(R.id.btn_cancel_order).getVisibility() == View.VISIBLE);
        Intent started = openFor(detail, R.id.btn_cancel_order, CancelOrderActivity.class);
        CancelOrderActivity cancel = launch(started);
        // A cancel this far ahead shows the no-fee rule.
        confirmCancel(cancel, rule -> rule.startsWith("现在取消订单不扣除手续费"));
        waitForToast("该订单已取消");
        assertTrue(cancel.isFinishing());
        assertEquals(5, (int) Store.num(stored(id), "status"));
        assertEquals(before, balance(), 0.001);
        // Hands the cancel screen's result to the detail screen by hand. On that result, the
        // detail screen hides its cancel button.
        shadowOf(detail).receiveResult(started, shadowOf(cancel).getResultCode(), null);
        assertEquals(View.GONE, detail.findViewById(R.id.btn_cancel_order).getVisibility());
    }

    @Test
    public void cancelADispatchedOrderWithinAnHourKeepsTenPercent() {
        double before = balance();
        // Booking 30 minutes ahead puts the pick-up within the hour, so ten percent of the prepaid
        // fare is kept: 10% of 54 is 5.4 yuan.
        String id = order(30, true, "dispatch");
        RoutePlanActivity plan = routePlan(id);
        Intent started = openFor(plan, R.id.cancel_bt, CancelOrderActivity.class);
        CancelOrderActivity cancel = launch(started);
        confirmCancel(cancel, rule -> rule.contains("扣除预付车费的10%，即5.4元"));
        waitForToast("该订单已取消");
        // The balance ends lower by exactly the fee.
        assertEquals(before - 5.4, balance(), 0.001);
        shadowOf(plan).receiveResult(started, shadowOf(cancel).getResultCode(), null);
        // On the cancel result, the route plan finishes and sets its own result code.
        assertTrue(plan.isFinishing());
        assertEquals(8, shadowOf(plan).getResultCode());
    }

    @Test
    public void cancelARideShareSeatFromItsDetail() {
        double before = balance();
        // Books one seat on ride-share order 9001 straight through the API.
        JSONObject seat = call("/RentCarInfo.asmx/AddWindOrderUser?" + query("orderid", "9001",
                "userid", sp.getUserid(), "verifycode", sp.getkey(), "booknum", "1", "passengername", "张三",
                "passengerphone", "13800000001", "device", "3"));
        // The seat's windid is the order id used from here on.
        String id = seat.optJSONObject("data").optString("windid");
        payOrder(sp, id);
        OrderDetialActivity detail = detail(id);
        waitUntil("ride-share detail", () -> text(detail, R.id.tv_name).startsWith("乘 车 人：张三"));
        WinOrderDetailActivity win = launch(openFor(detail, R.id.rl_passenger_info, WinOrderDetailActivity.class));
        // The seat's row is found by its paid status.
        View row = row(list(win, R.id.win_detail_lv), "订单状态：已支付");
        row.findViewById(R.id.btn_cancel_order).performClick();
        pressOk();
        waitForToast("订单取消成功");
        assertTrue(win.isFinishing());
        // Cancelling a ride-share seat refunds it in full.
        assertEquals(before, balance(), 0.001);
    }

    @Test
    public void aSixthCancelInADayIsRefused() {
        // Switches sp to the second member, so order(...) books for that member and the cancels
        // count against that member.
        sp = loginAs("13800000002", "123456");
        // Five cancels go straight through the API, and each of them must succeed.
        for (int i = 0; i < 5; i++) {
            JSONObject done = call("/OrderInfo.asmx/Cancels?" + query("verifycode", sp.getkey(),
                    "uid", sp.getUserid(), "orderid", order(false)));
            assertEquals(0, done.optInt("resultcode"));
        }
        String sixth = order(false);
        CancelOrderActivity cancel = launch(new Intent(RuntimeEnvironment.getApplication(), CancelOrderActivity.class)
                .putExtra("orderid", sixth));
        // The rule text already warns that five orders were cancelled today.
        confirmCancel(cancel, rule -> rule.contains("今天已取消5次"));
        waitForToast("每天最多只能取消5次订单");
        assertFalse(cancel.isFinishing());
        // The refused order keeps the status it was booked with.
        assertEquals(1, (int) Store.num(stored(sixth), "status"));
    }

    // changing the passenger

    @Test
    public void changeThePassengerOfADispatchedOrder() {
        String id = order(true, "dispatch");
        RoutePlanActivity plan = routePlan(id);
        ChangePassengerActivity change = launch(openFor(plan, R.id.change_passengers_bt, ChangePassengerActivity.class));
        String phone = Store.str(stored(id), "passengerphone");
        // The phone field is prefilled with the order's current passenger phone.
        waitUntil("passenger of the order", () -> text(change, R.id.passengerNumberEdit).equals(phone));

        type(change, R.id.passengerNameEdit, "王五");
        // Ten digits is one short of a mobile number, so the change is refused.
        type(change, R.id.passengerNumberEdit, "1391234567");
        click(change, R.id.right_btn);
        waitForToast("手机号码格式不正确");
        // A refused change leaves the stored passenger untouched.
        assertEquals(phone, Store.str(stored(id), "passengerphone"));

        type(change, R.id.passengerNumberEdit, "13912345678");
        click(change, R.id.right_btn);
        waitForToast("更换成功");
        assertTrue(change.isFinishing());
        assertEquals("王五", Store.str(stored(id), "passengername"));
        assertEquals("13912345678", Store.str(stored(id), "passengerphone"));
    }

    // car info

    @Test
    public void carInfoShowsTheDriverItsReviewsAndFavouritesHim() {
        String rated = order(true, "dispatch", "service", "finish");
        // Leaves a five-star review on the finished order.
        call("/UserService.asmx/UserRemarkManage?" + query("orderid", rated, "content", "准时礼貌",
                "score", "5", "uid", sp.getUserid(), "type", "1", "verifyCode", sp.getkey()));
        String id = order(true, "dispatch");
        // Both orders got the same driver, so the review shows on the new order's car info.
        assertEquals(Store.str(stored(rated), "driverid"), Store.str(stored(id), "driverid"));
        RoutePlanActivity plan = routePlan(id);
        CarInfoActivity car = launch(openFor(plan, R.id.car_info_bt, CarInfoActivity.class));

        ListView basic = car.findViewById(R.id.basicinfo);
        waitUntil("car", () -> shows(basic, "牌照：" + Store.str(stored(id), "carno")));
        ListView reviews = list(car, R.id.evaluation);
        waitUntil("reviews", () -> shows(reviews, "准时礼貌"));
        // The favourites count is read before toggling so that the change can be checked.
        String favourites = text(car, R.id.favonum);

        click(car, R.id.collection);
        waitForToast("收藏成功");
        assertEquals(String.valueOf(Integer.parseInt(favourites) + 1), text(car, R.id.favonum));
        // A favourite is stored as a row keyed by the order id, and removing the favourite deletes
        // that row.
        assertNotNull(backend.store.find("favorites", "orderid", id));
        click(car, R.id.collection);
        waitForToast("取消收藏成功");
        assertEquals(favourites, text(car, R.id.favonum));
        assertNull(backend.store.find("favorites", "orderid", id));

        click(car, R.id.callto);
        assertEquals("tel:" + Store.str(stored(id), "driverphone"),
                shadowOf(car).getNextStartedActivity().getDataString());
    }

    @Test
    public void carInfoShowsEachReviewOnceAfterTheDialer() {
        String rated = order(true, "dispatch", "service", "finish");
        call("/UserService.asmx/UserRemarkManage?" + query("orderid", rated, "content", "路线熟悉",
                "score", "5", "uid", sp.getUserid(), "type", "1", "verifyCode", sp.getkey()));
        RoutePlanActivity plan = routePlan(order(true, "dispatch"));
        click(plan, R.id.car_info_bt);
        // The controller is kept so that the test can drive the screen's lifecycle as a dial
        // would.
        ActivityController<CarInfoActivity> screen = Robolectric.buildActivity(CarInfoActivity.class,
                waitForStarted(plan, CarInfoActivity.class)).setup();
        CarInfoActivity car = screen.get();
        ListView reviews = list(car, R.id.evaluation);
        // Also waits for the favourites count, so that loading has finished before the screen is
        // left.
        waitUntil("reviews and the driver", () -> shows(reviews, "路线熟悉") && text(car, R.id.favonum).length() > 0);

        click(car, R.id.callto);
        // Pausing and stopping stand for the dialer taking the foreground.
        screen.pause().stop();
        // Copies the review row with new content, so the backend holds one more review when the
        // screen returns.
        JsonObject meanwhile = Store.copy(backend.store.find("remarks", "orderid", rated));
        meanwhile.addProperty("content", "车很干净");
        backend.store.table("remarks").add(meanwhile);
        // Restarting and resuming reload the reviews.
        screen.restart().resume();
        waitUntil("the new review", () -> shows(reviews, "车很干净"));
        // Counts the rows showing the first review. Reloading must replace the list, not append to
        // it, so the count must be 1.
        int shown = 0;
        for (int i = 0; i < reviews.getChildCount(); i++) {
            shown += texts(reviews.getChildAt(i)).contains("路线熟悉") ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    // ------------------------------------------------------------------ helpers

    /** Books an hourly car in 石家庄 as SubOrderActivity sends it; paid: pays it as OrderSuccessActivity does. */
    private String order(boolean paid, String... states) {
        // By default, pick-up is 180 minutes ahead, well beyond the one-hour fee window.
        return order(180, paid, states);
    }

    private String order(int minutesAhead, boolean paid, String... states) {
        // The serial is raised before use, so every order in the run gets a new start address.
        serial++;
        String id = hourlyOrder(sp, minutesAhead, "中山路" + serial + "号");
        // The id is recorded before paying, so releaseDrivers still sees it if a later step fails.
        placed.add(id);
        if (paid) {
            payOrder(sp, id);
        }
        // The listed backend states are applied in the given order, after any payment.
        moveOrder(id, states);
        return id;
    }

    private static boolean isTrue(JsonObject o, String key) {
        // The flags are compared as strings, so only "true" counts.
        return "true".equals(Store.str(o, key));
    }

    private static String address(String orderid) {
        // The start address is the text that rows are located by.
        return Store.str(stored(orderid), "startaddress");
    }

    private double balance() {
        // The balance is read from the member's stored user row.
        return Store.num(backend.store.user(sp.getUserid()), "balance");
    }

    private static ListView currentOrders(MainActivity main) {
        return list(main, R.id.lv_discount);
    }

    /** Waits for the cancel rule that the screen shows, then cancels the order and confirms. */
    private static void confirmCancel(CancelOrderActivity screen, Predicate<String> rule) {
        // Waits for the rule text, then presses cancel and confirms the dialog.
        waitUntil("cancel rule", () -> rule.test(text(screen, R.id.cancelinfo)));
        click(screen, R.id.enter);
        pressOk();
    }

    private static OrderDetialActivity detail(String id) {
        // Opened directly with the orderid extra, the same way a row would open it.
        return launch(new Intent(RuntimeEnvironment.getApplication(), OrderDetialActivity.class).putExtra("orderid", id));
    }

    /** RoutePlanActivity as the current orders' row opens it for a dispatched order. */
    private RoutePlanActivity routePlan(String id) {
        MainActivity main = mainOnTab(1);
        row(currentOrders(main), address(id)).performClick();
        return launch(waitForStarted(main, RoutePlanActivity.class));
    }

    private static ListView visibleList(Activity a, int id) {
        ListView[] found = new ListView[1];
        waitUntil("shown list", () -> {
            // Searches again from the decor view on each poll, because switching tabs changes
            // which list is visible.
            found[0] = shownList(a.getWindow().getDecorView(), id);
            return found[0] != null;
        });
        return found[0];
    }

    private static ListView shownList(View v, int id) {
        // An invisible view hides its whole subtree, so the search skips it.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            // The id belongs to the pull-to-refresh wrapper, and its inner ListView is returned.
            // Any other view type carrying the id throws ClassCastException.
            return ((PullToRefreshListView) v).getRefreshableView();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = shownList(((ViewGroup) v).getChildAt(i), id);
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Waits for the list row that shows the text. */
    private static View row(ListView list, String shown) {
        View[] found = new View[1];
        // The one-element array carries the found row out of the lambda.
        waitUntil("row " + shown, () -> (found[0] = find(list, shown)) != null);
        return found[0];
    }

    private static View find(ListView list, String shown) {
        // Laying the list out 1080 wide and 20000 tall makes it create child views for every row
        // that fits, not only the first screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches only if one of its TextViews shows exactly the given text.
            if (texts(list.getChildAt(i)).contains(shown)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(ListView list, String shown) {
        return find(list, shown) != null;
    }

    private static List<String> texts(View v) {
        List<String> all = new ArrayList<String>();
        if (v instanceof TextView) {
            all.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all;
    }

    private static void click(View root, int id) {
        View v = root.findViewById(id);
        // Fails with a clear assertion when the id is missing, rather than with a null pointer.
        assertNotNull(v);
        v.performClick();
    }

    private static Dialog waitForDialog(String endOfText) {
        // Matches the latest dialog whose text view ends with the given words. Earlier dialogs are
        // ignored.
        waitUntil("dialog " + endOfText, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.text) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString()
                        .endsWith(endOfText));
        return ShadowDialog.getLatestDialog();
    }

    private static List<Overlay> overlays(Activity a, int mapId) {
        return ((MapView) a.findViewById(mapId)).getMap().getOverlays();
    }

    private static Polyline line(Activity a, int mapId) {
        // Only the first polyline on the map is returned.
        for (Overlay o : overlays(a, mapId)) {
            if (o instanceof Polyline) {
                return (Polyline) o;
            }
        }
        return null;
    }
}
