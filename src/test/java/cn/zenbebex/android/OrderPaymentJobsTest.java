/*
 * Drives the order confirmation, payment, quick-order and ride-share screens under Robolectric,
 * checking both the text on screen and the records in the backend store (orders, coupons,
 * vouchers, balances, trip seats). Each test logs in, then either builds a PickUpBean and opens
 * SubOrderActivity or reaches a screen from the home page. It clicks through, waits for the next
 * activity or toast, and asserts on what changed. The private helpers at the end build beans the
 * way the booking forms do and chain confirm, submit and pay. Amounts are traced from each car
 * type's price minus any coupon or voucher.
 */
package cn.zenbebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.activity.zuche.CarShareActivity;
import cn.zenbebex.android.activity.zuche.FeeDetialActivity;
import cn.zenbebex.android.activity.zuche.KuaiJieActivity;
import cn.zenbebex.android.activity.zuche.OrderSuccessActivity;
import cn.zenbebex.android.activity.zuche.PayFinishActivity;
import cn.zenbebex.android.activity.zuche.RideOrderConfirmationActivity;
import cn.zenbebex.android.activity.zuche.SubOrderActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.PickUpBean;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.SharePreferenceUtil;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import server.Store;

/**
 * Confirming, submitting and paying an order; one-tap rebooking from a saved quick order; a
 * seat in a ride-share car. The stand-in keeps its state for the whole class, so each test works
 * on its own user, car type, quick orders or trip.
 */
public class OrderPaymentJobsTest extends AppTestCase {
    /**
     * TEL1 pays successfully from its balance. TEL2 is the account whose balance is refused for a
     * 360 day rental but accepted for the 54 hourly car.
     */
    private static final String TEL1 = "13800000001";
    private static final String TEL2 = "13800000002";

    // ------------------------------------------------------------------ confirm and pay

    @Test
    public void confirmShowsEstimateCouponAndSubmitsOrder() {
        loginAs(TEL1, "123456");
        // Car type 10 costs 360 and auto coupon is on, so the new-user 20 coupon is picked and the
        // amount due becomes 360 - 20 = 340, as asserted on the payment intent below.
        SubOrderActivity confirm = confirm(dayRental("10", "经济型", "360"));
        waitUntil("estimate", () -> text(confirm, R.id.estimatePrice_tv).endsWith("元"));
        waitUntil("auto coupon", () -> "新用户优惠券20元".equals(text(confirm, R.id.tv_coupon_sinnper)));

        // The fee-detail total, prefixed with "预估费用：", must equal the estimate on the confirm
        // screen.
        FeeDetialActivity fee = launch(openFor(confirm, R.id.tv_fee_detial, FeeDetialActivity.class));
        assertEquals("预估费用：" + text(fee, R.id.tv_fee_total), text(confirm, R.id.estimatePrice_tv));

        click(confirm, R.id.tv_question);
        waitUntil("coupon tips", () -> dialogText().contains("每个订单限用一张优惠券"));

        // Wheel index 1 on the passenger dialog is the second entry, so the screen shows "2人" and
        // the stored order gets passengernum "2".
        click(confirm, R.id.passangerNum_sinnper);
        Dialog num = ShadowDialog.getLatestDialog();
        pickWheel(num, R.id.hour, 1);
        click(num, R.id.ok_bt);
        assertEquals("2人", text(confirm, R.id.tv_passageNum));

        // Submitting stores the order with status 1, marks coupon 1 used and finishes the confirm
        // screen.
        Intent pay = submit(confirm);
        assertEquals("340", pay.getStringExtra("orderMoney"));
        assertEquals(balance(TEL1), pay.getDoubleExtra("balance", 0), 0.001);
        JsonObject order = order(pay.getStringExtra("orderid"));
        assertEquals(1, (int) Store.num(order, "status"));
        assertEquals("2", Store.str(order, "passengernum"));
        assertEquals("1", Store.str(order, "couponid"));
        assertEquals("true", Store.str(backend.store.find("coupons", "id", "1"), "used"));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void payFromBalanceThenOrderTab() {
        loginAs(TEL1, "123456");
        // Opening the main activity first leaves it underneath, so finishing PayFinishActivity
        // later lands on it and switches tabs.
        main();
        double before = balance(TEL1);
        // With auto coupon off, the full 540 is due and is shown with two decimals.
        OrderSuccessActivity success = launch(submit(confirm(noCoupon(dayRental("11", "舒适型", "540")))));
        assertEquals("应付金额：540.00元", text(success, R.id.tv_pay_money));

        // Clearing the log first limits the URL check below to requests made by this payment.
        backend.accessLog.clear();
        payWith(success, "666666");
        ActivityController<PayFinishActivity> done = Robolectric.buildActivity(PayFinishActivity.class,
                waitForStarted(success, PayFinishActivity.class)).setup();
        assertNoUrlHolds("paypwd=");
        assertEquals(before - 540, balance(TEL1), 0.001);
        String orderid = done.get().getIntent().getStringExtra("orderid");
        // A balance payment moves the order from status 1 to 8 and lowers the balance by exactly
        // the amount due.
        assertEquals(8, (int) Store.num(order(orderid), "status"));
        assertEquals("订单号：" + orderid, text(done.get(), R.id.orderid_tv));

        click(done.get(), R.id.zhifu_bt);
        assertTrue(done.get().isFinishing());
        done.destroy();
        // The done button must leave fragment 1 visible and fragment 0 hidden.
        waitUntil("order tab", () -> MainActivity.mFragments[1].isVisible() && !MainActivity.mFragments[0].isVisible());
    }

    @Test
    public void couponAndVoucherTogetherRefused() {
        loginAs(TEL1, "123456");
        // Car 12 costs 810. Auto coupon picks the day-rental 50 coupon, so any voucher tap is
        // refused while it is chosen.
        SubOrderActivity confirm = confirm(dayRental("12", "商务型", "810"));
        waitUntil("auto coupon", () -> "日租优惠券50元".equals(text(confirm, R.id.tv_coupon_sinnper)));
        click(confirm, R.id.vouchers_sinnper);
        waitForToast("优惠券和代金券不可同时使用");

        click(confirm, R.id.coupon_sinnper);
        // Wheel entry 0 clears the coupon. Voucher entry 1 is the 100 voucher, so the amount due
        // becomes 810 - 100 = 710. Tapping the coupon afterwards is then refused in turn.
        pickInWheel(0);
        assertEquals("", text(confirm, R.id.tv_coupon_sinnper));
        click(confirm, R.id.vouchers_sinnper);
        pickInWheel(1);
        assertEquals("100元", text(confirm, R.id.tv_vouchers_sinnper));
        // Resetting stops the second wait from matching the first, identical toast.
        ShadowToast.reset();
        click(confirm, R.id.coupon_sinnper);
        waitForToast("优惠券和代金券不可同时使用");

        SharePreferenceUtil sp = sp();
        // Sends both a coupon id and a voucher id straight to the submit endpoint, showing the
        // backend refuses the pair as well. Spaces in the default time are encoded as %20.
        JSONObject both = call("/rentcarinfo.asmx/SubOrder?userid=" + sp.getUserid() + "&verifycode=" + sp.getkey()
                + "&rentcarID=12&departureCityID=130101&departureTime=" + MUtil.getDefTimeByCity(2).replace(" ", "%20")
                + "&startDetail=a&passangerName=a&passangerTel=" + TEL1 + "&couponID=2&vouchersID=1");
        assertEquals("优惠券和代金券不可同时使用", both.optString("msg"));

        Intent pay = submit(confirm);
        assertEquals("710", pay.getStringExtra("orderMoney"));
        JsonObject order = order(pay.getStringExtra("orderid"));
        // The stored order has an empty couponid, and its voucher is marked used.
        assertEquals("", Store.str(order, "couponid"));
        assertEquals("true", Store.str(backend.store.find("vouchers", "id", Store.str(order, "voucherid")), "used"));
    }

    @Test
    public void expiredSessionOnSubmitOpensLogin() {
        loginAs(TEL1, "123456");
        SubOrderActivity confirm = confirm(noCoupon(dayRental("10", "经济型", "360")));
        // A second login through the backend, which the test then expects to make the app's saved
        // key stale.
        call("/UserService.asmx/Login?mobile=" + TEL1 + "&pwd=123456&devicetype=3");
        click(confirm, R.id.sub_order_bt);
        waitForStarted(confirm, LoginAcActivity.class);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        SharePreferenceUtil sp = sp();
        assertFalse(sp.getLogin());
        assertEquals("", sp.getkey());
        // The app clears its login flag and key and opens login, but leaves the confirm screen
        // open so the user can return to it.
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void wrongPayPasswordRefusedAndForgotSendsNewOne() {
        loginAs(TEL2, "123456");
        OrderSuccessActivity success = launch(submit(confirm(hourly())));
        String orderid = success.getIntent().getStringExtra("orderid");
        // A wrong pay password leaves the order at status 1.
        payWith(success, "111111");
        waitForToast("支付密码错误");
        assertEquals(1, (int) Store.num(order(orderid), "status"));

        click(success, R.id.btn_pay);
        // The dialog's right button asks the backend to send a new pay password. The toast shows
        // the phone number masked, and sms() reads the new password for the successful retry.
        click(ShadowDialog.getLatestDialog(), R.id.right_btn);
        waitForToast("支付密码已发送至138****0002");
        payWith(success, sms(TEL2));
        waitForStarted(success, PayFinishActivity.class);
        assertEquals(8, (int) Store.num(order(orderid), "status"));
    }

    @Test
    public void balanceTooSmallAndOnlineChannelsLeaveOrderUnpaid() {
        loginAs(TEL2, "123456");
        OrderSuccessActivity success = launch(submit(confirm(noCoupon(dayRental("10", "经济型", "360")))));
        String orderid = success.getIntent().getStringExtra("orderid");
        // The first tap pays from the balance and is refused because TEL2's balance is below 360.
        click(success, R.id.btn_pay);
        waitForToast("账户余额不足，请选择其他支付方式");

        // Switching to the WeChat channel does not pay either; the order stays at status 1.
        success.findViewById(R.id.rb_pay_wxpay).performClick();
        click(success, R.id.btn_pay);
        waitForToast("微信支付暂不可用，订单未支付");
        assertEquals(1, (int) Store.num(order(orderid), "status"));

        SharePreferenceUtil sp = sp();
        // Calls the balance-payment endpoint directly with the user's real pay password, showing
        // the backend itself refuses when funds are short.
        JSONObject paid = call("/UserService.asmx/PaybyCashPwd?userid=" + sp.getUserid() + "&verifycode="
                + sp.getkey() + "&orderid=" + orderid + "&paypwd=" + Store.str(backend.store.userByTel(TEL2), "paypwd"));
        assertEquals("账户余额不足", paid.optString("msg"));
        assertEquals(1, (int) Store.num(order(orderid), "status"));
    }

    // ------------------------------------------------------------------ quick-order rebooking

    @Test
    public void quickOrderRebookingGoesStraightToConfirm() {
        loginAs(TEL1, "123456");
        // Two quick orders are saved: one is deleted through swipe menu item 0 and confirmed with
        // OK, the other is used for rebooking.
        saveQuickOrder("上班随叫", 7, "16");
        saveQuickOrder("不要了", 4, "10");
        KuaiJieActivity quick = fromHome(R.id.home_layout_b3, KuaiJieActivity.class);
        SwipeMenuListView list = quick.findViewById(R.id.listView);
        waitUntil("quick orders", () -> row(list, "不要了") >= 0);

        list.performMenuItemClick(row(list, "不要了"), 0);
        pressOk();
        waitForToast("删除成功");
        // Waits for the list to reload, not just for the toast, before reading row positions.
        waitUntil("reloaded list", () -> row(list, "不要了") < 0 && row(list, "上班随叫") >= 0);

        int onCall = row(list, "上班随叫");
        // Tapping a saved order of way 7 opens the confirm screen without asking anything, and the
        // quick-order list finishes.
        list.performItemClick(null, onCall, onCall);
        Intent next = waitForStarted(quick, SubOrderActivity.class);
        assertTrue(quick.isFinishing());
        String time = ((PickUpBean) next.getSerializableExtra("pickUp")).getDepartureTime();
        JsonObject order = order(submit(launch(next)).getStringExtra("orderid"));
        assertEquals(7, (int) Store.num(order, "type"));
        assertEquals("石家庄火车站", Store.str(order, "startaddress"));
        // The form time has a space between date and clock time. The stored value has a T there
        // instead, with ":00" seconds appended.
        assertEquals(time.replace(" ", "T") + ":00", Store.str(order, "departuretime"));
    }

    @Test
    public void quickAirportOrderAsksTimeAndAirport() {
        loginAs(TEL1, "123456");
        // Way 2 is the only way saveQuickOrder gives the airport drop-off. Tapping it asks for
        // time and airport in a dialog, accepted with OK, and the stored order carries airport id
        // 27 and type 2.
        saveQuickOrder("去机场", 2, "4");
        KuaiJieActivity quick = launch(KuaiJieActivity.class);
        ListView list = quick.findViewById(R.id.listView);
        waitUntil("quick orders", () -> row(list, "去机场") >= 0);
        int airport = row(list, "去机场");
        list.performItemClick(null, airport, airport);
        pressOk();
        SubOrderActivity confirm = launch(waitForStarted(quick, SubOrderActivity.class));
        JsonObject order = order(submit(confirm).getStringExtra("orderid"));
        assertEquals("27", Store.str(order, "airportid"));
        assertEquals(2, (int) Store.num(order, "type"));
    }

    // ------------------------------------------------------------------ ride-share seats

    @Test
    public void rideShareSeatBookedAndPaid() {
        loginAs(TEL1, "123456");
        MainActivity main = main();
        // The first tap on this home entry records a preference flag and shows a tip dialog before
        // opening the ride-share list.
        tap(main.findViewById(R.id.home_layout_a5));
        assertTrue(sp().getHasClickHomeWind());
        waitUntil("wind car tip", () -> dialogText().contains("顺风车为司机返程空车座位"));
        pressOk();
        CarShareActivity share = launch(waitForStarted(main, CarShareActivity.class));
        ListView rows = tripRows(share, "石家庄->北京");
        // The first data row sits after any header views, so its position is the header count.
        // Here that row is trip 9001.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent ride = waitForStarted(share, RideOrderConfirmationActivity.class);
        assertEquals("9001", ride.getStringExtra("orderId"));

        // Seats left are read from the store before the screen loads, so the screen's maximum can
        // be checked against them.
        int left = (int) Store.num(backend.store.find("windtrips", "orderid", "9001"), "lastnum");
        RideOrderConfirmationActivity confirm = launch(ride);
        waitUntil("trip detail", () -> text(confirm, R.id.max_num).equals(left + " 位"));
        // Tapping add two more times than there are seats checks that the count stops at the
        // maximum. With 3 seats left, five taps show 3, one subtract leaves 2, and the cost reads
        // "240.0元", because 120.0 * 2 is a double.
        for (int i = 0; i < left + 2; i++) {
            click(confirm, R.id.add_num);
        }
        assertEquals(String.valueOf(left), text(confirm, R.id.seat_num));
        click(confirm, R.id.subtract_num);
        int seats = left - 1;
        assertEquals((120.0 * seats) + "元", text(confirm, R.id.cost));

        // Booking lowers the trip's lastnum by the seats taken and hands the trip id on as
        // totalId.
        click(confirm, R.id.btn_submit_list);
        pressOk();
        Intent pay = waitForStarted(confirm, OrderSuccessActivity.class);
        assertEquals("9001", pay.getStringExtra("totalId"));
        assertEquals(String.valueOf(120 * seats), pay.getStringExtra("orderMoney"));
        assertEquals(left - seats, (int) Store.num(backend.store.find("windtrips", "orderid", "9001"), "lastnum"));
        // Delivering the confirm screen's result to the list makes the list finish.
        shadowOf(share).receiveResult(ride, RideOrderConfirmationActivity.REQUES_TCODE, null);
        assertTrue(share.isFinishing());

        double before = balance(TEL1);
        OrderSuccessActivity success = launch(pay);
        payWith(success, "666666");
        waitForStarted(success, PayFinishActivity.class);
        assertEquals(before - 120 * seats, balance(TEL1), 0.001);
    }

    @Test
    public void noSeatLeftRefused() {
        loginAs(TEL1, "123456");
        CarShareActivity share = launch(new Intent(MApplication.getInstance(), CarShareActivity.class));
        ListView rows = tripRows(share, "石家庄->北京");
        // The title's right button opens the city picker. Province 1, county 0 switches the list
        // to the single trip 北京->石家庄, and the button shows 北京市区.
        share.findViewById(R.id.title).findViewById(R.id.right_btn).performClick();
        waitUntil("city picker", () -> ShadowDialog.getLatestDialog().findViewById(R.id.province) != null);
        Dialog cities = ShadowDialog.getLatestDialog();
        pickWheel(cities, R.id.province, 1);
        pickWheel(cities, R.id.county, 0);
        click(cities, R.id.ok_bt);
        tripRows(share, "北京->石家庄");
        assertEquals("北京市区", text(share.findViewById(R.id.title), R.id.right_btn));
        // The same ListView now holds trip 9002 as its first data row.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent ride = waitForStarted(share, RideOrderConfirmationActivity.class);
        RideOrderConfirmationActivity confirm = launch(ride);
        waitUntil("trip detail", () -> text(confirm, R.id.max_num).endsWith(" 位"));

        // another passenger takes every seat left before this one submits
        JSONObject other = call("/UserService.asmx/Login?mobile=" + TEL2 + "&pwd=123456&devicetype=3");
        // The second user books every seat left on 9002 directly through the backend, after the
        // confirm screen has loaded its count.
        int left = (int) Store.num(backend.store.find("windtrips", "orderid", "9002"), "lastnum");
        call("/rentcarinfo.asmx/AddWindOrderUser?orderid=9002&userid=" + other.optString("userid") + "&verifycode="
                + other.optString("verifycode") + "&booknum=" + left + "&passengername=b&passengerphone=" + TEL2);
        click(confirm, R.id.btn_submit_list);
        pressOk();
        // The backend refuses the submit because the seats are gone.
        waitForToast("该行程已没有空座");

        // Reopening the screen loads the fresh count of 0. The screen then refuses before any
        // request, with a different toast.
        RideOrderConfirmationActivity again = launch(ride);
        waitUntil("trip detail", () -> text(again, R.id.max_num).equals("0 位"));
        click(again, R.id.btn_submit_list);
        waitForToast("已无剩余座位");
    }

    // ------------------------------------------------------------------ steps

    /** The PickUpBean a day-rental form hands on (RizuActivity), for the given car type. */
    private static PickUpBean dayRental(String rentcarid, String carname, String money) {
        // Passenger, phone and city come from the preferences written at login, so loginAs must
        // run first.
        SharePreferenceUtil sp = sp();
        PickUpBean p = new PickUpBean();
        p.setCaruseway(4);
        p.setUseHour("8");
        p.setPassangerName(sp.getRealname());
        p.setPassangerTel(sp.getTel());
        p.setDepartureTime(MUtil.getDefTimeByCity(sp.getCityType()));
        p.setDepartureCityName(sp.getCity());
        p.setDepartureCityID(sp.getCityCode());
        p.setStartDetail("石家庄火车站");
        p.setMapposition("114.4821,38.0105");
        p.setArriveAdress("河北博物院");
        p.setTargetCityName("石家庄");
        p.setTargetCityID("130101");
        p.setEndposition("114.5225,38.0433");
        p.setRentcarID(rentcarid);
        p.setRentcarName(carname);
        p.setOrderMoney(money);
        p.setOrderInfo("含8小时100公里，含油费、司机服务费");
        p.setMaxpassangerNum(4);
        return p;
    }

    /** An hourly car (ShiZuActivity's form) for the seed's cheapest car type. */
    private static PickUpBean hourly() {
        // The hourly bean reuses the day-rental bean with car 7 at 54, way 3 and a one-hour use.
        // Auto coupon is off, so 54 is due.
        PickUpBean p = noCoupon(dayRental("7", "经济型", "54"));
        p.setCaruseway(3);
        p.setUseHour("1");
        return p;
    }

    /** The user has turned "auto coupon" off in the settings. */
    private static PickUpBean noCoupon(PickUpBean p) {
        // Writes the preference before returning the bean unchanged, so it applies when confirm()
        // opens the screen.
        sp().setAutoChoiceCoupon(false);
        return p;
    }

    /** Opens the confirmation as the booking forms do. */
    private static SubOrderActivity confirm(PickUpBean pickUp) {
        // The bean goes under the "pickUp" key, the same key the quick-order test reads back from
        // the started intent.
        Intent intent = new Intent(MApplication.getInstance(), SubOrderActivity.class);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("pickUp", pickUp);
        intent.putExtras(bundle);
        return launch(intent);
    }

    /** Taps "submit" and returns the payment screen's intent. */
    private static Intent submit(SubOrderActivity confirm) {
        // Returns the started intent without launching it, so callers can read its extras or
        // launch it.
        click(confirm, R.id.sub_order_bt);
        return waitForStarted(confirm, OrderSuccessActivity.class);
    }

    /** Pays by balance: the pay-password dialog, the password typed, OK. */
    private static void payWith(OrderSuccessActivity success, String password) {
        // Tapping pay opens the pay-password dialog, which enterPayPassword fills in and confirms.
        click(success, R.id.btn_pay);
        enterPayPassword(password);
    }

    /**
     * Returns "" when there is no dialog, it is no longer showing, or it has no text view, so
     * waitUntil can poll it without a null pointer.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        View t = d == null || !d.isShowing() ? null : d.findViewById(R.id.text);
        return t == null ? "" : ((TextView) t).getText().toString();
    }

    /** Saves a quick order as the booking forms' "save as quick order" box does. */
    private static void saveQuickOrder(String name, int way, String rentcarid) {
        SharePreferenceUtil sp = sp();
        // Only way 2 gets the airport as drop-off. Every other way ends at the museum.
        String down = way == 2 ? "正定机场" : "河北博物院";
        // Chinese text goes through enc(), while numbers and map points are sent as they are.
        JSONObject o = call("/UserService.asmx/AddQuickOrderCarT?userid=" + sp.getUserid() + "&verifyCode=" + sp.getkey()
                + "&quickOrderName=" + enc(name) + "&carusewayID=" + way + "&rentCarID=" + rentcarid
                + "&departureCityID=130101&targetCityID=130101&startAddress=" + enc("石家庄火车站")
                + "&startAddressDetail=" + enc("石家庄火车站") + "&arriveAddress=" + enc(down)
                + "&mapPoint=114.4821,38.0105&EndPosition=114.5225,38.0433&passengerName=" + enc(sp.getRealname())
                + "&passengerPhone=" + sp.getTel());
        // resultcode 0 is the value that counts as saved.
        assertEquals(0, o.optInt("resultcode"));
    }

    /** The ride-share list once it shows just the one trip (start->end) of the chosen city. */
    private static ListView tripRows(CarShareActivity share, String trip) {
        ListView rows = list(share, R.id.lv_my_car_share);
        int first = rows.getHeaderViewsCount();
        // A match needs exactly one data row once header and footer rows are subtracted, and its
        // start-city text must equal the trip.
        waitUntil("trip " + trip, () -> rows.getAdapter() != null
                && rows.getAdapter().getCount() - first - rows.getFooterViewsCount() == 1
                && trip.equals(((TextView) rows.getAdapter().getView(first, null, rows)
                        .findViewById(R.id.tv_start_city)).getText().toString()));
        return rows;
    }

    /** The list row showing the quick order's name, or -1. */
    private static int row(ListView list, String name) {
        // Returns -1 while the adapter is null. Each row is inflated fresh, with a null
        // convertView, to read its text1 view.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.text1);
            if (t != null && name.equals(t.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject order(String orderid) {
        // Fails the test with the order id if the store has no such order.
        JsonObject o = backend.store.find("orders", "orderid", orderid);
        assertNotNull("order " + orderid, o);
        return o;
    }

    private static double balance(String tel) {
        // Reads the balance from the backend store, not from the app, so it reflects what the
        // payment actually charged.
        return Store.num(backend.store.userByTel(tel), "balance");
    }
}
