/*
 * Drives the invoice-title, invoice-request, issued-invoice, coupon and voucher screens through
 * their UI and checks the results both on screen and by querying the same backend directly. Each
 * test logs in, opens its screen from InvoiceManagerActivity, MyCouponActivity or
 * MyVouchersActivity through the intent that a tap starts, then types, picks and clicks before
 * checking toasts, result codes and list rows. The private helpers at the bottom call the backend
 * endpoints directly to seed orders and titles and to read titles, issued invoices and the invoice
 * balance. Each test relies on toast and dialog state from ShadowToast and ShadowDialog, so
 * clickFor resets the toast before tapping.
 */
package cn.zenbebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.zenbebex.android.activity.myinfo.AskForBillActivity;
import cn.zenbebex.android.activity.myinfo.ConversionCouponActivity;
import cn.zenbebex.android.activity.myinfo.InvoiceManageActivity;
import cn.zenbebex.android.activity.myinfo.InvoiceManagerActivity;
import cn.zenbebex.android.activity.myinfo.MyCouponActivity;
import cn.zenbebex.android.activity.myinfo.MyInvoiceActivity;
import cn.zenbebex.android.activity.myinfo.MyVouchersActivity;
import cn.zenbebex.android.activity.zuche.AddInvoiceActivity;
import cn.zenbebex.android.util.SharePreferenceUtil;

/**
 * Invoice titles, invoice requests, issued invoices, coupons and vouchers, reached from the
 * 我的 tab's rows (plain intents) and run against the backend stand-in. The VAT title test uses the second seed
 * account so its list starts empty; the others use the first.
 */
public class InvoiceCouponJobsTest extends AppTestCase {

    /**
     * Typed into the form, sent by saveTitle and compared against what the screens and the server
     * return, so one value proves the field made the round trip.
     */
    private static final String TAXPAYER = "91130100MA07X1234K";

    /** Add an ordinary and a VAT title, edit the VAT one (its saved fields come back), swipe-delete one. */
    @Test
    public void managesInvoiceTitles() throws Exception {
        SharePreferenceUtil sp = loginAs("13800000002", "123456");
        InvoiceManagerActivity hub = launch(InvoiceManagerActivity.class);
        click(hub, R.id.invoice_manager_common_invoice);
        // Built with a controller rather than launch so the test can pause and resume the same
        // instance later to make it reload its list.
        ActivityController<InvoiceManageActivity> manage = Robolectric.buildActivity(InvoiceManageActivity.class,
                waitForStarted(hub, InvoiceManageActivity.class)).setup();
        InvoiceManageActivity list = manage.get();
        waitForReply();
        // This account starts with no titles, so msg_tv should be showing once the loading dialog
        // of the first reply is gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.msg_tv).getVisibility());

        AddInvoiceActivity add = openAdd(list);
        fillOrdinary(add, "石家庄某某商贸有限公司");
        submit(add, "添加成功");
        AddInvoiceActivity vat = openAdd(list);
        // The assertions further down expect row 1 of invoice_type_csp to be saved as invoiceClass
        // 1, and row 3 of fpnr_csp to come back as 代驾服务费 and be saved as InvoiceType 4.
        pick(vat, R.id.invoice_type_csp, 1);
        pick(vat, R.id.fpnr_csp, 3);
        fillOrdinary(vat, "河北某某科技有限公司");
        type(vat, R.id.nsbs_et, TAXPAYER);
        type(vat, R.id.gsdz_et, "石家庄市裕华路8号");
        type(vat, R.id.lxdh_et, "0311-87654321");
        type(vat, R.id.khh_et, "工商银行裕华支行");
        type(vat, R.id.khzh_et, "0402020109300012345");
        submit(vat, "添加成功");

        // The finished form's result is not fed back to the list here, so a pause and resume is
        // what makes the list fetch both new titles.
        manage.pause().resume();
        SwipeMenuListView lv = list.findViewById(R.id.listview);
        waitUntil("list reload", () -> lv.getAdapter().getCount() == 2);
        // Row 1 is the second title added, the VAT one.
        assertEquals("河北某某科技有限公司", rowText(lv, 1, R.id.taitou));
        lv.performItemClick(null, 1, 1);
        Intent editIntent = waitForStarted(list, AddInvoiceActivity.class);
        // Tapping a row starts the form with isFromListView 0, while openAdd expects 1 from the
        // add button; this is how the form tells editing from adding.
        assertEquals(0, editIntent.getIntExtra("isFromListView", -1));
        AddInvoiceActivity edit = launch(editIntent);
        assertEquals(TAXPAYER, text(edit, R.id.nsbs_et));
        assertEquals("代驾服务费", text(edit, R.id.fpnr_csp));
        type(edit, R.id.fptt_et, "河北某某科技股份有限公司");
        submit(edit, "修改成功");
        // Reads the server's copy rather than the screen, to prove the edit kept the VAT fields it
        // did not touch.
        JSONObject saved = titles(sp).getJSONObject(1);
        assertEquals("河北某某科技股份有限公司", saved.getString("InvoiceHead"));
        assertEquals(TAXPAYER, saved.getString("TaxpayerID"));
        assertEquals(1, saved.getInt("invoiceClass"));
        assertEquals(4, saved.getInt("InvoiceType"));

        // Menu item 0 of row 0 removes the first title added, the ordinary one, and asks for
        // confirmation, which pressOk gives.
        assertTrue(lv.performMenuItemClick(0, 0));
        pressOk();
        waitForToast("刪除成功");
        waitUntil("list reload", () -> lv.getAdapter().getCount() == 1);
        assertEquals(1, titles(sp).length());
        // After the delete, only the edited VAT title is left, now at row 0.
        assertEquals("河北某某科技股份有限公司", rowText(lv, 0, R.id.taitou));
    }

    /** The title form refuses an empty title and a wrong post code, for either invoice type, and saves nothing. */
    @Test
    public void invoiceTitleFormRefusesEmptyTitleAndWrongPostCode() throws Exception {
        SharePreferenceUtil sp = loginAs("13800000001", "123456");
        // The count is taken first so the last assertion can show that no refused submit reached
        // the server.
        int before = titles(sp).length();
        InvoiceManageActivity list = openTitles();
        AddInvoiceActivity add = openAdd(list);
        // A title of only spaces must count as empty.
        fillOrdinary(add, "  ");
        clickFor(add, R.id.submit_bt, "发票抬头不能为空");
        fillOrdinary(add, "石家庄某某商贸有限公司");
        // Five digits are refused here. After the form is switched to VAT below, seven digits are
        // refused too, so the post-code check applies to both types.
        type(add, R.id.yzbm_et, "05000");
        clickFor(add, R.id.submit_bt, "邮政编码格式错误");
        pick(add, R.id.invoice_type_csp, 1);
        type(add, R.id.nsbs_et, TAXPAYER);
        type(add, R.id.gsdz_et, "石家庄市裕华路8号");
        type(add, R.id.lxdh_et, "0311-87654321");
        type(add, R.id.khh_et, "工商银行裕华支行");
        type(add, R.id.khzh_et, "0402020109300012345");
        type(add, R.id.yzbm_et, "0500001");
        clickFor(add, R.id.submit_bt, "邮政编码格式错误");
        assertFalse(add.isFinishing());
        assertEquals(before, titles(sp).length());
    }

    /** The maximum is what the paid orders allow; a title is picked and the amount is requested. */
    @Test
    public void requestsAnInvoice() throws Exception {
        SharePreferenceUtil sp = loginAs("13800000001", "123456");
        // A paid order is what gives the account an invoice balance to request against.
        paidOrder(sp);
        saveTitle(sp, "请求发票测试公司", "2");
        double max = balance(sp);
        // The balance read from the server is the maximum the screen is expected to show.
        AskForBillActivity ask = openAskForBill(max);
        chooseTitle(sp, ask, "请求发票测试公司");
        type(ask, R.id.ask_for_invoice_et_money, "50.567");
        // The field keeps two decimals by cutting: 50.567 becomes 50.56, where rounding would give
        // 50.57.
        assertEquals("50.56", text(ask, R.id.ask_for_invoice_et_money));
        click(ask, R.id.ask_for_invoice_sub_order_bt);
        waitForToast("提交成功！");
        assertTrue(ask.isFinishing());
        // The balance falls by exactly the amount requested, within 0.001 to absorb double
        // arithmetic.
        assertEquals(max - 50.56, balance(sp), 0.001);
    }

    /** The request's checks: no title picked, and an amount above the maximum, are refused before any request. */
    @Test
    public void askForBillRefusesMissingTitleAndAmountAboveMaximum() throws Exception {
        SharePreferenceUtil sp = loginAs("13800000001", "123456");
        paidOrder(sp);
        saveTitle(sp, "超额发票测试公司", "2");
        double max = balance(sp);
        // Counts issued invoices beforehand to prove that neither refusal created one.
        int issued = issued(sp).length();
        AskForBillActivity ask = openAskForBill(max);
        // An amount is typed before any title is chosen, so the missing title is the only thing
        // wrong on the first submit.
        type(ask, R.id.ask_for_invoice_et_money, "10");
        clickFor(ask, R.id.ask_for_invoice_sub_order_bt, "请选择发票");
        chooseTitle(sp, ask, "超额发票测试公司");
        // Truncating and adding one always exceeds the maximum, for example 120.5 gives 121.
        type(ask, R.id.ask_for_invoice_et_money, String.valueOf((int) max + 1));
        clickFor(ask, R.id.ask_for_invoice_sub_order_bt, "输入的发票金额不能大于最大发票金额");
        assertFalse(ask.isFinishing());
        assertEquals(issued, issued(sp).length());
        assertEquals(max, balance(sp), 0.001);
    }

    /** An invoice requested against a VAT title is listed with its content, amount, state and company details. */
    @Test
    public void listsIssuedInvoices() throws Exception {
        SharePreferenceUtil sp = loginAs("13800000001", "123456");
        paidOrder(sp);
        // Class "1" saves a VAT title, whose company details should appear on the issued invoice.
        String id = saveTitle(sp, "已开发票测试公司", "1");
        // Requests a 30 invoice against the new title directly, using the id saveTitle returned,
        // rather than through AskForBillActivity.
        call("/UserService.asmx/GetInvoiceType?" + query("userid", sp.getUserid(), "checkcode", sp.getkey(),
                "balance", "30", "invoiceid", id));
        InvoiceManagerActivity hub = launch(InvoiceManagerActivity.class);
        MyInvoiceActivity mine = launch(openFor(hub, R.id.invoice_manager_asked_invoice, MyInvoiceActivity.class));
        ListView lv = mine.findViewById(R.id.lv_my_invoice);
        waitUntil("invoices", () -> lv.getAdapter().getCount() > 0);
        assertEquals(View.GONE, mine.findViewById(R.id.tv_no_data).getVisibility());
        // Builds row 0 straight from the adapter so its fields can be read without laying out the
        // list.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("已开发票测试公司", text(row, R.id.tv_invoice_title));
        assertEquals("汽车租赁费", text(row, R.id.tv_invoice_content));
        assertEquals("30", text(row, R.id.tv_invoice_money));
        assertEquals("050000", text(row, R.id.tv_invoice_postalcode));
        assertEquals("未邮寄", text(row, R.id.tv_invoice_state));
        // The company block is shown for this VAT title, with the taxpayer number typed by
        // saveTitle.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_invoice_special_info).getVisibility());
        assertEquals(TAXPAYER, text(row, R.id.tv_invoice_tax_identification));
    }

    /** The coupon list, 兑换 with a serial number (flag "0"), and the list reloaded with the new coupon. */
    @Test
    public void redeemsACouponCode() {
        loginAs("13800000001", "123456");
        MyCouponActivity coupons = launch(MyCouponActivity.class);
        ListView lv = list(coupons, R.id.lv_coupon);
        waitUntil("coupons", () -> dataRows(lv) > 0);
        // The current row count is the baseline for proving that exactly one coupon was added.
        int before = dataRows(lv);
        Intent request = openFor(coupons, R.id.right_btn, ConversionCouponActivity.class);
        assertEquals("0", request.getStringExtra("flag"));
        ConversionCouponActivity redeem = launch(request);
        type(redeem, R.id.et_serial_number, "CPN50B");
        click(redeem, R.id.btn_conversion);
        waitForToast("兑换成功");
        assertTrue(redeem.isFinishing());
        // The redeem screen finishes with result code 5.
        assertEquals(5, shadowOf(redeem).getResultCode());
        // Hands that result to the coupon list's onActivityResult by hand, as Robolectric does not
        // return it by itself; this is what triggers the reload.
        shadowOf(coupons).receiveResult(request, shadowOf(redeem).getResultCode(), null);
        waitUntil("reloaded list", () -> dataRows(lv) == before + 1);
        // The redeemed coupon is expected at the top of the list.
        assertEquals("日租优惠券", rowText(lv, 0, R.id.tv_coupon_name));
        assertEquals("50元/400元", rowText(lv, 0, R.id.tv_worth));
        // Only the length of the expiry text is checked, ten characters, not a fixed value.
        assertEquals(10, rowText(lv, 0, R.id.tv_expiry_date).length());
    }

    /** The redeem checks: an empty serial number is asked for, an unknown one is refused and the screen stays. */
    @Test
    public void redeemRefusesEmptyAndUnknownCouponCode() {
        loginAs("13800000001", "123456");
        MyCouponActivity coupons = launch(MyCouponActivity.class);
        ConversionCouponActivity redeem = launch(openFor(coupons, R.id.right_btn, ConversionCouponActivity.class));
        // With no serial number typed, the screen asks for one instead of sending a request.
        clickFor(redeem, R.id.btn_conversion, "请输入优惠券序列号");
        type(redeem, R.id.et_serial_number, "NOSUCH99");
        clickFor(redeem, R.id.btn_conversion, "优惠券序列号不正确");
        // After both refusals, the screen is still open.
        assertFalse(redeem.isFinishing());
    }

    /** The vouchers are listed grouped by value and validity, with their counts. */
    @Test
    public void listsVouchers() {
        loginAs("13800000001", "123456");
        MyVouchersActivity vouchers = launch(MyVouchersActivity.class);
        ListView lv = list(vouchers, R.id.lv_coupon);
        waitUntil("vouchers", () -> dataRows(lv) > 0);
        assertEquals(View.GONE, vouchers.findViewById(R.id.tv_no_data).getVisibility());
        // Row 0 is the first group, and its counts show two vouchers with none used.
        assertEquals("代金券面值：100元", rowText(lv, 0, R.id.tv_value));
        assertEquals("生效日期：2024-01-01", rowText(lv, 0, R.id.tv_start_time));
        assertEquals("总数量：2张", rowText(lv, 0, R.id.tv_total));
        assertEquals("可用数量：2张", rowText(lv, 0, R.id.tv_unuse));
        assertEquals("已用数量：0张", rowText(lv, 0, R.id.tv_use));
    }

    // ---------------------------------------------------------------- shared steps

    private static InvoiceManageActivity openTitles() {
        // Unlike managesInvoiceTitles, a plain launch is enough here because these callers never
        // need a reload.
        InvoiceManagerActivity hub = launch(InvoiceManagerActivity.class);
        InvoiceManageActivity list = launch(openFor(hub, R.id.invoice_manager_common_invoice, InvoiceManageActivity.class));
        waitForReply();
        return list;
    }

    private static AddInvoiceActivity openAdd(InvoiceManageActivity list) {
        Intent i = openFor(list, R.id.right_btn, AddInvoiceActivity.class);
        // The add button marks its intent with isFromListView 1, the value for a new title.
        assertEquals(1, i.getIntExtra("isFromListView", -1));
        return launch(i);
    }

    private static void fillOrdinary(AddInvoiceActivity a, String head) {
        type(a, R.id.fptt_et, head);
        type(a, R.id.yjdz_et, "石家庄市中山西路1号");
        // Six digits, the post-code length the form accepts.
        type(a, R.id.yzbm_et, "050000");
    }

    private static void submit(AddInvoiceActivity a, String toast) {
        click(a, R.id.submit_bt);
        // Waits until the form finishes after a successful save, then checks the toast it left and
        // its result code 10.
        waitUntil("saved", a::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(10, shadowOf(a).getResultCode());
    }

    /** Taps the button and waits for this toast, shown anew. */
    private static void clickFor(Activity a, int id, String toast) {
        // Without the reset, an earlier toast with the same text would pass the wait at once; the
        // second 邮政编码格式错误 check would match the first one's toast.
        ShadowToast.reset();
        click(a, id);
        waitForToast(toast);
    }

    /** Picks a row of a CustomSinnper's drop-down as a tap would. */
    private static void pick(Activity a, int id, int position) {
        View spinner = a.findViewById(id);
        // The click opens the drop-down. Its ListPopupWindow sits in a private field named popup,
        // reached by reflection, and performItemClick returns false if the row could not be
        // picked.
        spinner.performClick();
        ListPopupWindow popup = ReflectionHelpers.getField(spinner, "popup");
        assertTrue(popup.performItemClick(position));
    }

    private static AskForBillActivity openAskForBill(double max) {
        InvoiceManagerActivity hub = launch(InvoiceManagerActivity.class);
        AskForBillActivity ask = launch(openFor(hub, R.id.invoice_manager_ask_invoice, AskForBillActivity.class));
        // The label is built by string concatenation of a double, so a maximum of 120 must appear
        // as 最大发票金额：120.0元.
        waitUntil("maximum", () -> text(ask, R.id.ask_for_invoice_tv_money).equals("最大发票金额：" + max + "元"));
        return ask;
    }

    /** Opens InvoicePick from the 发票 row, turns the wheel to the title and confirms. */
    private static void chooseTitle(SharePreferenceUtil sp, AskForBillActivity ask, String head) throws Exception {
        JSONArray titles = titles(sp);
        int item = 0;
        // Wheel items are one ahead of the server list, so the title at index 0 is item 1. With a
        // duplicate title, the last match wins. With no match, item stays 0 and the assertion
        // below fails.
        for (int i = 0; i < titles.length(); i++) {
            if (head.equals(titles.getJSONObject(i).getString("InvoiceHead"))) {
                item = i + 1;
            }
        }
        click(ask, R.id.ask_for_invoice_bill_sinnper);
        pickInWheel(item);
        assertEquals(head, text(ask, R.id.ask_for_invoice_tv_bill));
    }

    /** Waits until the latest loading dialog was dismissed by the loopj callback. */
    private static void waitForReply() {
        // Watches only the latest dialog, so it must be called after the screen has shown its
        // loading dialog.
        waitUntil("reply", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String rowText(ListView lv, int position, int id) {
        // Adapter positions include header rows, so with one header, position 0 reads adapter row
        // 1.
        return text(lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv), id);
    }

    // ---------------------------------------------------------------- the stand-in, called as the app calls it

    /** A 时租 order in 石家庄 for tomorrow, submitted and paid from the balance, with the calls the confirm-and-pay screens make. */
    private static void paidOrder(SharePreferenceUtil sp) {
        // Creates the order with subOrder and pays it with payOrder, with a departure 24 × 60
        // minutes, one day, from now.
        payOrder(sp, subOrder(sp, "rentcarID", "7", "departureCityID", "130101",
                "departureTime", minutesFromNow(24 * 60), "startDetail", "中山西路1号", "passangerName", "张三",
                "passangerTel", "13800000001", "passangerNum", "1"));
    }

    private static String saveTitle(SharePreferenceUtil sp, String head, String invoiceClass) throws Exception {
        // Each endpoint is called with its own parameter names, such as userId with verifyCode
        // here and userid with checkcode for the balance, since the query must match what that
        // endpoint reads.
        JSONObject o = call("/UserService.asmx/InvoiceManage?" + query("userId", sp.getUserid(), "verifyCode",
                sp.getkey(), "InvoictType", "3", "InvoiceHead", head, "InvoiceAdress", "石家庄市中山西路1号",
                "InvoiceZipCode", "050000", "invoiceClass", invoiceClass, "TaxpayerID", TAXPAYER,
                "CompAdd", "石家庄市裕华路8号", "CompTel", "0311-87654321", "CompBank", "工商银行裕华支行",
                "CompAccount", "0402020109300012345", "invoiceId", "0"));
        // The returned data field is what listsIssuedInvoices passes on as the invoiceid.
        return o.getString("data");
    }

    private static JSONArray titles(SharePreferenceUtil sp) throws Exception {
        // Returns the data array in server order, which the position-based assertions and
        // chooseTitle depend on.
        return call("/UserService.asmx/GetInvoiceList?" + query("userId", sp.getUserid(), "verifyCode", sp.getkey()))
                .getJSONArray("data");
    }

    private static JSONArray issued(SharePreferenceUtil sp) throws Exception {
        // Only the length of this array is used, to detect whether a request created an invoice.
        return call("/UserService.asmx/GetUserInvoice?" + query("userId", sp.getUserid(), "checkcode", sp.getkey()))
                .getJSONArray("data");
    }

    private static double balance(SharePreferenceUtil sp) throws Exception {
        // Returns the data field read as a double, the same number AskForBillActivity shows as its
        // maximum.
        return call("/UserService.asmx/GetUserInvoiceBalance?" + query("userid", sp.getUserid(), "checkcode",
                sp.getkey())).getDouble("data");
    }
}
