/*
 * Drives the app's money screens end to end against an in-process backend and checks both what the
 * screens show and what the backend's store holds afterwards. Each test signs in one of two seeded
 * members, then reaches a screen either directly or by clicking the row that opens it. It waits
 * for asynchronous answers through polling helpers, then asserts toasts, list rows, dialog text
 * and stored numbers. The private helpers at the end carry the shared steps: auth parameters,
 * store lookups, multi-screen flows such as cash-out, transfer and bank choice, and reading
 * ListView rows as concatenated text.
 */
package cn.zenbebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zenbebex.android.activity.myinfo.AccountActivity;
import cn.zenbebex.android.activity.myinfo.AccountMoneyActivity;
import cn.zenbebex.android.activity.myinfo.AccountWaterActivity;
import cn.zenbebex.android.activity.myinfo.AddCardActivity;
import cn.zenbebex.android.activity.myinfo.ConversionCouponActivity;
import cn.zenbebex.android.activity.myinfo.IntoAccountActivity;
import cn.zenbebex.android.activity.myinfo.OrderDetialActivity;
import cn.zenbebex.android.activity.myinfo.RechargeActivity;
import cn.zenbebex.android.activity.myinfo.ReturnCashActivity;
import cn.zenbebex.android.activity.myinfo.SupportBankActivity;
import cn.zenbebex.android.activity.myinfo.TransferAccountsInfoActivity;
import cn.zenbebex.android.activity.myinfo.UserTransferActivity;
import cn.zenbebex.android.activity.myinfo.WithdrawCashActivity;
import cn.zenbebex.android.activity.myinfo.WithdrawCashCardActivity;
import cn.zenbebex.android.activity.myinfo.WithdrawCashRecordActivity;
import cn.zenbebex.android.fragment.MyInfoFragment;
import cn.zenbebex.android.util.SharePreferenceUtil;
import server.Backend;
import server.Store;

/** Balance flows, top-up, funding, transfers, cash-back, withdrawals and bank cards. */
public class MoneyJobsTest extends AppTestCase {
    /**
     * The seeded member who holds the VIP rights, the balance of 2000 and the cash-back of 50;
     * OTHER is the plain member with balance 100, looked up by name as 李四.
     */
    private static final String VIP = "13800000001";
    private static final String OTHER = "13800000002";

    /** Every test starts from the seed: member 1 has balance 2000 and cash-back 50, member 2 balance 100. */
    @Before
    public void freshBackend() throws Exception {
        // Restarts only when a backend already exists. The new port is read back from the backend
        // and pushed into http.proxyPort, so the app's HTTP traffic reaches the fresh store and no
        // test sees another test's moves.
        if (backend != null) {
            backend.stop();
            backend = Backend.start(0);
            port = backend.port();
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    // ------------------------------------------------------------------ the jobs

    /** The balance flows list the account's moves; an order row opens the order, a transfer row its detail. */
    @Test
    public void balanceFlowsOpenOrderAndTransfer() {
        SharePreferenceUtil sp = loginAs(VIP, "123456");
        // Builds three moves before the screen opens: card top-up +100 (2000 to 2100), transfer
        // −30 (2100 to 2070), and an order flow of −70 added straight into the store (2070 to
        // 2000).
        call("/OrderInfo.asmx/GiftCardCharge?" + auth(sp) + "&sn=GIFT100A");
        call("/UserService.asmx/UserTransMoney?" + auth(sp) + "&toTel=" + OTHER + "&money=30&paypwd=666666");
        backend.store.addFlow(user(VIP), "balance", -70, "订单支付").addProperty("orderId", "5001");
        AccountMoneyActivity money = launch(AccountMoneyActivity.class);
        AccountWaterActivity water = launch(openFor(money, R.id.civ_account_water, AccountWaterActivity.class));
        ListView list = list(water, R.id.lv_rent_car_life);
        // The rows come newest first, so the running balances read 2000, 2070, 2100 from the top
        // down.
        waitUntil("flows", () -> rows(list) == 3);
        assertRow(list, 0, "订单支付", "-70元", "余额:2000元", "订单号:5001");
        assertRow(list, 1, "转账给李四", "-30元", "余额:2070元");
        assertRow(list, 2, "充值卡充值", "+100元", "余额:2100元");

        // The top-up row is neither an order nor a transfer, so clicking it must start no
        // activity.
        clickRow(list, 2);
        assertNull(shadowOf(water).getNextStartedActivity());
        clickRow(list, 0);
        assertEquals("5001", waitForStarted(water, OrderDetialActivity.class).getStringExtra("orderid"));
        clickRow(list, 1);
        TransferAccountsInfoActivity info = launch(waitForStarted(water, TransferAccountsInfoActivity.class));
        // The detail loads asynchronously, so the test polls until the amount field ends with the
        // transferred 30 before it reads the other fields.
        waitUntil("transfer detail", () -> text(info, R.id.tv_changes_amount).endsWith("30"));
        assertTrue(text(info, R.id.tv_transfer_accounts).endsWith(VIP));
        assertTrue(text(info, R.id.tv_mule_account_name).endsWith("李四"));
    }

    /** A recharge card tops up the balance once, and the payer's inviter gets the rebate. */
    @Test
    public void rechargeCardTopsUpBalance() {
        loginAs(OTHER, "123456");
        AccountMoneyActivity money = launch(AccountMoneyActivity.class);
        ConversionCouponActivity card = launch(openFor(money, R.id.civ_card_pay, ConversionCouponActivity.class));
        // With the serial field empty the click is refused with a prompt, and the balance stays
        // untouched.
        click(card, R.id.btn_conversion);
        waitForToast("请输入充值卡序列号");
        type(card, R.id.et_serial_number, "GIFT100A");
        click(card, R.id.btn_conversion);
        waitForToast("充值成功");
        assertTrue(card.isFinishing());
        // OTHER's balance goes from 100 to 200, and VIP, the inviter, earns a rebate of 5 on that
        // top-up, so VIP's cash-back goes from 50 to 55.
        assertEquals(200, Store.num(user(OTHER), "balance"), 0.001);
        assertEquals(55, Store.num(user(VIP), "cash"), 0.001);
    }

    /** The online channels are billing and answer unpaid; the balance stays. */
    @Test
    public void onlineTopUpStaysUnpaid() {
        loginAs(VIP, "123456");
        AccountMoneyActivity money = launch(AccountMoneyActivity.class);
        RechargeActivity recharge = launch(openFor(money, R.id.civ_other_pay, RechargeActivity.class));
        type(recharge, R.id.cet_recharge_money, "100");
        click(recharge, R.id.rb_recharge_wxpay);
        click(recharge, R.id.btn_recharge_confirm);
        // Choosing the WeChat channel ends in a refusal toast, and the seeded 2000 is checked to
        // be unchanged.
        waitForToast("微信支付暂不可用，充值未完成");
        assertEquals(2000, Store.num(user(VIP), "balance"), 0.001);
    }

    /** A deposit into a funding plan moves the amount out of the balance and lists the plan. */
    @Test
    public void fundingDepositListsPlan() {
        loginAs(VIP, "123456");
        // The controller is kept so the screen can be cycled through its lifecycle later and show
        // the plan created on the next screen.
        ActivityController<AccountActivity> back = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity account = back.get();
        waitUntil("empty plans", () -> account.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        IntoAccountActivity into = launch(openFor(account, R.id.btn_into_account, IntoAccountActivity.class));
        waitUntil("balance", () -> "2000元".equals(text(into, R.id.tv_account)));
        // The button is pressed before each choice to check the two prompts in order: amount
        // first, then term.
        click(into, R.id.btn_into_account);
        waitForToast("请选择转入金额");
        click(into, R.id.ll_select_into_money);
        pick(0);
        // The first wheel option is the 1000 plan, which is why the balance later reads 2000 −
        // 1000 = 1000.
        assertEquals("1000元(每月返100元券1张)", text(into, R.id.tv_into_money));
        click(into, R.id.btn_into_account);
        waitForToast("请选择转入期限");
        click(into, R.id.ll_select_into_time);
        pick(0);
        click(into, R.id.btn_into_account);
        waitForToast("转入成功");
        assertTrue(into.isFinishing());
        assertEquals(1000, Store.num(user(VIP), "balance"), 0.001);
        // The deposit must leave exactly three voucher rows carrying a fundingid.
        assertEquals(3, count("vouchers", "fundingid"));

        // Drives the account screen back to the foreground, as returning from the deposit screen
        // would, so a refresh tied to those callbacks can list the new plan.
        back.pause().stop().restart().start().resume();
        ListView list = list(account, R.id.lv_coupon);
        waitUntil("plan row", () -> rows(list) == 1);
        assertRow(list, 0, "活动金额：1000元", "每月返券数：1张", "状　　态：存入中");
    }

    /** When the rules are refused (the member signed in on another phone), the pickers ask for a refresh. */
    @Test
    public void refusedFundingRulesAskForRefresh() {
        loginAs(VIP, "123456");
        // A second login for the same member from devicetype 3 makes the server refuse the first
        // session, so the rules request made by IntoAccountActivity fails.
        call("/UserService.asmx/Login?mobile=" + VIP + "&pwd=123456&devicetype=3");
        IntoAccountActivity into = launch(IntoAccountActivity.class);
        waitForToast("登录已失效，请重新登录");
        click(into, R.id.ll_select_into_money);
        // With no rules loaded, both pickers show a refresh prompt rather than opening a wheel;
        // the balance stays at 2000.
        assertEquals("请刷新后操作", ShadowToast.getTextOfLatestToast());
        click(into, R.id.ll_select_into_time);
        assertEquals("请刷新后操作", ShadowToast.getTextOfLatestToast());
        assertEquals(2000, Store.num(user(VIP), "balance"), 0.001);
    }

    /** A VIP member transfers balance to another member after the name lookup, with the pay password. */
    @Test
    public void vipTransfersBalance() {
        loginAs(VIP, "123456");
        // Clearing the log limits assertNoUrlHolds to this transfer's requests, so the pay
        // password must not appear in any URL they use.
        backend.accessLog.clear();
        UserTransferActivity transfer = transfer(OTHER, "李四", "30", "666666");
        waitForToast("转账成功");
        assertNoUrlHolds("pwd=");
        assertTrue(transfer.isFinishing());
        // 2000 − 30 = 1970 for VIP and 100 + 30 = 130 for OTHER.
        assertEquals(1970, Store.num(user(VIP), "balance"), 0.001);
        assertEquals(130, Store.num(user(OTHER), "balance"), 0.001);
    }

    /** The cash-back page shows the tips, and its flows list the account's moves. */
    @Test
    public void cashBackTipsAndFlows() {
        loginAs(VIP, "123456");
        ReturnCashActivity cash = launch(ReturnCashActivity.class);
        waitUntil("tips", () -> dialogText(R.id.text).startsWith("返现金额可转入账户余额"));
        Intent started = openFor(cash, R.id.civ_cash_water, AccountWaterActivity.class);
        // Cash-back flows reuse AccountWaterActivity, marked by the flag extra "1".
        assertEquals("1", started.getStringExtra("flag"));
        AccountWaterActivity water = launch(started);
        ListView list = list(water, R.id.lv_rent_car_life);
        waitUntil("cash flows", () -> rows(list) == 1);
        // The only cash-back move is the seeded +50 rebate, and clicking it opens nothing.
        assertRow(list, 0, "好友充值返利", "+50元", "余额:50元");
        clickRow(list, 0);
        assertNull(shadowOf(water).getNextStartedActivity());
    }

    /** Cash-back moves into the balance with the pay password, here one sent again by "忘记密码". */
    @Test
    public void cashBackMovesIntoBalance() {
        loginAs(VIP, "123456");
        ConversionCouponActivity out = cashOut("20");
        Dialog pay = ShadowDialog.getLatestDialog();
        // The dialog's right button asks the server to send the pay password by SMS; the toast
        // shows the masked number 138****0001.
        pay.findViewById(R.id.right_btn).performClick();
        waitForToast("支付密码已发送至138****0001");
        backend.accessLog.clear();
        // The password is taken from the SMS sent to VIP and typed into the same dialog.
        enterPayPassword(pay, sms(VIP));
        waitForToast("转出成功");
        assertNoUrlHolds("paypassword=");
        assertTrue(out.isFinishing());
        // Cash-back 50 − 20 = 30 and balance 2000 + 20 = 2020.
        assertEquals(30, Store.num(user(VIP), "cash"), 0.001);
        assertEquals(2020, Store.num(user(VIP), "balance"), 0.001);
    }

    /** Cash-back goes to a chosen bank card, and the record lists the request. */
    @Test
    public void withdrawToChosenCard() {
        SharePreferenceUtil sp = loginAs(VIP, "123456");
        // Two cards, bank ids 1 and 5; the first, ending 2222, is the one the withdrawal screen
        // shows by default.
        addCard(sp, "1", "6222000011112222");
        addCard(sp, "5", "6225000033334444");
        ReturnCashActivity cash = launch(ReturnCashActivity.class);
        WithdrawCashActivity withdraw = launch(openFor(cash, R.id.civ_withdraw_cash, WithdrawCashActivity.class));
        waitUntil("default card", () -> "尾号2222".equals(text(withdraw, R.id.tv_card_num)));
        // The hint carries the limit of 50 from the server, the whole cash-back.
        assertEquals("本次最多可转出50元", ((TextView) withdraw.findViewById(R.id.cet_cash)).getHint().toString());

        Intent choose = openFor(withdraw, R.id.rl_choice_card, WithdrawCashCardActivity.class);
        WithdrawCashCardActivity cards = launch(choose);
        ListView list = cards.findViewById(R.id.lv_passenger);
        waitUntil("cards", () -> rows(list) == 2);
        clickRow(list, 1);
        // The card list's result is relayed to the withdrawal screen by hand, so that screen's
        // result handling shows the second card, bank id 5.
        shadowOf(withdraw).receiveResult(choose, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals("招商银行", text(withdraw, R.id.tv_card_type));

        type(withdraw, R.id.cet_cash, "20");
        click(withdraw, R.id.btn_cash);
        backend.accessLog.clear();
        // This form takes no dialog argument, so the password goes into the dialog now showing;
        // the log was cleared just before so only this request is checked.
        enterPayPassword("666666");
        waitForToast("申请提现成功");
        assertNoUrlHolds("paypassword=");
        // 50 − 20 = 30 left in cash-back, and the record screen then lists one request for 20 to
        // the chosen bank.
        assertEquals(30, Store.num(user(VIP), "cash"), 0.001);

        WithdrawCashRecordActivity record = launch(openFor(cash, R.id.civ_withdraw_cash_record,
                WithdrawCashRecordActivity.class));
        ListView records = list(record, R.id.lv_rent_car_life);
        waitUntil("record", () -> rows(records) == 1);
        assertRow(records, 0, "招商银行", "20");
    }

    /** With no cash-back the server's flag disables the withdrawal and says why. */
    @Test
    public void noCashBackDisablesWithdrawal() {
        loginAs(OTHER, "123456");
        WithdrawCashActivity withdraw = launch(WithdrawCashActivity.class);
        // OTHER has no cash-back, so the server's answer disables the button and a dialog states
        // the reason.
        waitUntil("refusal", () -> !withdraw.findViewById(R.id.btn_cash).isEnabled());
        assertEquals("您的返现账户暂无可提现金额", dialogText(R.id.text));
    }

    /** A card is added with a bank from the list, edited from its row and deleted by a swipe. */
    @Test
    public void bankCardsAddEditDelete() {
        loginAs(VIP, "123456");
        ActivityController<WithdrawCashCardActivity> back =
                Robolectric.buildActivity(WithdrawCashCardActivity.class).setup();
        WithdrawCashCardActivity cards = back.get();
        waitUntil("no cards", () -> cards.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        AddCardActivity add = launch(openFor(cards, R.id.right_btn, AddCardActivity.class));
        // Bank index 1 in the list is stored as 中国建设银行, as the next assertion checks.
        chooseBank(add, 1);
        type(add, R.id.cet_card_person, "张三");
        type(add, R.id.cet_card_num, "6227000055556666");
        type(add, R.id.cet_confirm_card_num, "6227000055556666");
        click(add, R.id.btn_confirm_add);
        waitForToast("添加成功");
        assertEquals("中国建设银行", Store.str(backend.store.table("usercards").get(0), "bankName"));

        back.pause().stop().restart().start().resume();
        ListView list = cards.findViewById(R.id.lv_passenger);
        waitUntil("card row", () -> rows(list) == 1);
        // Clicking a card row opens AddCardActivity again, pre-filled for editing the same card.
        clickRow(list, 0);
        AddCardActivity edit = launch(waitForStarted(cards, AddCardActivity.class));
        assertEquals("6227000055556666", text(edit, R.id.cet_card_num));
        type(edit, R.id.cet_card_num, "6227000055557777");
        type(edit, R.id.cet_confirm_card_num, "6227000055557777");
        click(edit, R.id.btn_confirm_add);
        waitForToast("修改成功");
        assertEquals("6227000055557777", Store.str(backend.store.table("usercards").get(0), "cardNumber"));

        back.pause().stop().restart().start().resume();
        // After another lifecycle cycle the list must show the edited tail 7777 before the delete
        // is tried.
        waitUntil("edited row", () -> rowText(list, 0).contains("尾号7777"));
        ((SwipeMenuListView) list).performMenuItemClick(0, 0);
        assertTrue(dialogText(R.id.text).contains("中国建设银行尾号(7777)"));
        pressOk();
        waitForToast("删除成功");
        assertTrue(backend.store.table("usercards").isEmpty());
        waitUntil("no cards again", () -> rows(list) == 0);
    }

    // ------------------------------------------------------------------ rules and errors

    /** Amounts above what the account holds: cash-back and withdrawals stop on the device, a transfer at the server. */
    @Test
    public void amountAboveAccountIsRefused() {
        SharePreferenceUtil sp = loginAs(VIP, "123456");
        // 60 exceeds the cash-back of 50 and is refused on the device.
        cashOut("60");
        waitForToast("您的返现账户金额不足，请重新输入");

        // The next refusal has the same text as the one just shown, so toasts are reset to stop
        // waitForToast from matching the old one.
        ShadowToast.reset();
        addCard(sp, "1", "6222000011112222");
        WithdrawCashActivity withdraw = launch(WithdrawCashActivity.class);
        waitUntil("default card", () -> "尾号2222".equals(text(withdraw, R.id.tv_card_num)));
        // 50.01 exceeds the cash-back of 50 by one cent and is refused on the device.
        type(withdraw, R.id.cet_cash, "50.01");
        click(withdraw, R.id.btn_cash);
        waitForToast("您的返现账户金额不足，请重新输入");

        // 2000.01 exceeds the balance of 2000; this one is refused by the server, and both
        // balances stay unchanged.
        UserTransferActivity transfer = transfer(OTHER, "李四", "2000.01", "666666");
        waitForToast("账户余额不足");
        assertEquals(2000, Store.num(user(VIP), "balance"), 0.001);
        assertEquals(50, Store.num(user(VIP), "cash"), 0.001);
    }

    /** A wrong pay password: too short stops on the device, a wrong one at the server; nothing moves. */
    @Test
    public void wrongPayPasswordIsRefused() {
        loginAs(VIP, "123456");
        ConversionCouponActivity out = cashOut("20");
        // Five digits fail the device's length check; after the button is pressed again, the
        // six-digit "123456" reaches the server and is refused there.
        enterPayPassword("66666");
        waitForToast("请输入正确的支付密码");
        click(out, R.id.btn_conversion);
        enterPayPassword("123456");
        waitForToast("支付密码错误");

        // The transfer refusal reuses the text of the toast just matched, so toasts are reset
        // first.
        ShadowToast.reset();
        UserTransferActivity transfer = transfer(OTHER, "李四", "30", "123456");
        waitForToast("支付密码错误");
        // A refused transfer leaves the screen open, and balance 2000 and cash-back 50 stay as
        // seeded.
        assertFalse(transfer.isFinishing());
        assertEquals(2000, Store.num(user(VIP), "balance"), 0.001);
        assertEquals(50, Store.num(user(VIP), "cash"), 0.001);
    }

    /** Card numbers that differ, or are too short, are refused before anything is sent. */
    @Test
    public void cardNumbersThatDifferAreRefused() {
        loginAs(VIP, "123456");
        // Opened directly with the flag extra "0" rather than from the card list.
        AddCardActivity add = launch(new Intent(RuntimeEnvironment.getApplication(),
                AddCardActivity.class).putExtra("flag", "0"));
        click(add, R.id.btn_confirm_add);
        waitForToast("请选择银行");
        chooseBank(add, 0);
        type(add, R.id.cet_card_person, "张三");
        // Five digits fail the six-digit minimum before the confirm field is checked; the next
        // attempt differs only in its last digit.
        type(add, R.id.cet_card_num, "62220");
        click(add, R.id.btn_confirm_add);
        waitForToast("卡号不能小于6位");
        type(add, R.id.cet_card_num, "6222000011112222");
        type(add, R.id.cet_confirm_card_num, "6222000011112223");
        click(add, R.id.btn_confirm_add);
        waitForToast("卡号不一致");
        assertFalse(add.isFinishing());
        // None of the three refusals may have stored a card.
        assertTrue(backend.store.table("usercards").isEmpty());
    }

    /** The transfer looks up the other member only: the own number is refused, and only VIPs may transfer. */
    @Test
    public void transferNeedsAnotherMemberAndVip() {
        loginAs(VIP, "123456");
        UserTransferActivity transfer = launch(UserTransferActivity.class);
        // VIP's own number is refused at the lookup with the prompt for the other member's phone.
        recipient(transfer, VIP);
        waitForToast("请输入对方手机号");

        // Switching to the plain member checks the VIP-only rule at the send; the lookup finds 张三,
        // and OTHER's 100 stays.
        loginAs(OTHER, "123456");
        UserTransferActivity plain = transfer(VIP, "张三", "10", "666666");
        waitForToast("只有VIP会员才能转账");
        assertEquals(100, Store.num(user(OTHER), "balance"), 0.001);
    }

    /** A plan past its term is paid back into the balance and leaves the user centre's funding total. */
    @Test
    public void paidBackPlanLeavesFundingTotal() {
        SharePreferenceUtil sp = loginAs(VIP, "123456");
        // Two plans under rule 1, for terms 3 and 6, both taken from VIP's balance.
        call("/UserService.asmx/AddFundingByUser?" + auth(sp) + "&rulesId=1&times=3");
        call("/UserService.asmx/AddFundingByUser?" + auth(sp) + "&rulesId=1&times=6");
        // The first plan's expiry is back-dated so its term has passed before the user centre
        // loads.
        backend.store.table("funding").get(0).addProperty("ExpirationDate", "2020-01-01T00:00:00");
        MainActivity main = main();
        // The user centre is the third fragment in MainActivity's static array.
        MyInfoFragment info = (MyInfoFragment) MainActivity.mFragments[2];
        // Polls the value inside the miv_account row until it reads 1000, and then also expects
        // 1000 in tv_account_balance_count.
        waitUntil("user centre", () -> "1000".equals(((TextView) info.getView().findViewById(R.id.miv_account)
                .findViewById(R.id.tv_value)).getText().toString()));
        assertEquals("1000", text(main, R.id.tv_account_balance_count));
    }

    // ------------------------------------------------------------------ shared steps

    private static String auth(SharePreferenceUtil sp) {
        // Builds the same userid and verifycode pair the app sends, read from the saved
        // preferences of the session that loginAs returned.
        return "userid=" + sp.getUserid() + "&verifycode=" + sp.getkey();
    }

    private static JsonObject user(String tel) {
        // Returns the member's live store record, so Store.num reads current values after each
        // move.
        return backend.store.userByTel(tel);
    }

    private static int count(String table, String field) {
        // Counts the rows of a store table whose field is a non-empty string, for example vouchers
        // that carry a fundingid.
        int n = 0;
        for (JsonObject o : backend.store.table(table)) {
            if (Store.str(o, field).length() > 0) {
                n++;
            }
        }
        return n;
    }

    /** Adds a bank card of 张三 as AddCardActivity sends it. */
    private static void addCard(SharePreferenceUtil sp, String bankid, String card) {
        // The real name is sent already percent-encoded, so it can be joined into the query as is.
        call("/UserService.asmx/AddUserBank?" + auth(sp) + "&bankid=" + bankid + "&card=" + card
                + "&realname=%E5%BC%A0%E4%B8%89");
    }

    /** ReturnCash's "转入账户余额" row, once the page knows how much may go out; the amount typed and sent. */
    private static ConversionCouponActivity cashOut(String amount) {
        // The hint check waits for the server's limit, so the typed amount is judged against 50
        // and not against an unloaded value; the returned screen is used for the pay-password
        // steps that follow.
        ReturnCashActivity cash = launch(ReturnCashActivity.class);
        ConversionCouponActivity out = launch(openFor(cash, R.id.civ_to_recharge_account, ConversionCouponActivity.class));
        waitUntil("limit", () -> "本次最多可转出50元".equals(
                ((TextView) out.findViewById(R.id.et_serial_number)).getHint().toString()));
        type(out, R.id.et_serial_number, amount);
        click(out, R.id.btn_conversion);
        return out;
    }

    /** Opens the transfer screen: the other member's phone, its name looked up, the amount and pay password, sent. */
    private static UserTransferActivity transfer(String tel, String name, String money, String pwd) {
        // Returns the screen even when the transfer is refused, so tests can check that it stays
        // open.
        UserTransferActivity a = launch(UserTransferActivity.class);
        recipient(a, tel);
        // Waits until the lookup has filled the name before typing, so the send follows a
        // completed lookup.
        waitUntil("name", () -> name.equals(text(a, R.id.cet_name)));
        type(a, R.id.cet_money, money);
        type(a, R.id.cet_passwd, pwd);
        click(a, R.id.btn_confirm_transferaccount);
        return a;
    }

    /** Types the phone and leaves the field, which runs the name lookup. */
    private static void recipient(UserTransferActivity a, String tel) {
        View phone = a.findViewById(R.id.cet_phone);
        // The phone field must hold focus first, so that moving focus to the amount field counts
        // as leaving it.
        phone.requestFocus();
        type(a, R.id.cet_phone, tel);
        a.findViewById(R.id.cet_money).requestFocus();
    }

    /** AddCard's bank row opens the bank list; the row at index is chosen and handed back. */
    private static void chooseBank(AddCardActivity add, int index) {
        Intent pick = openFor(add, R.id.civ_bank, SupportBankActivity.class);
        SupportBankActivity banks = launch(pick);
        ListView list = banks.findViewById(R.id.lv_bank);
        // The list must hold all six banks before a row is clicked; giveBack then hands the choice
        // to the add screen.
        waitUntil("banks", () -> rows(list) == 6);
        clickRow(list, index);
        giveBack(add, pick, banks);
    }

    /** Chooses the wheel row of the list dialog now showing. */
    private static void pick(int index) {
        // Picks the row on the wheel with id hour in the latest dialog and confirms with ok_bt.
        Dialog d = ShadowDialog.getLatestDialog();
        pickWheel(d, R.id.hour, index);
        click(d, R.id.ok_bt);
    }

    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A missing dialog or view, or a non-text view, gives an empty string, so polling
        // conditions evaluate to false rather than throw.
        View v = d == null ? null : d.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private static ListAdapter data(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwraps the header wrapper so counts and views come from the data adapter alone, not
        // from header or footer rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static int rows(ListView list) {
        // Null before an adapter is set, so waits on a count start from 0.
        return data(list) == null ? 0 : data(list).getCount();
    }

    private static String rowText(ListView list, int i) {
        StringBuilder b = new StringBuilder();
        // Builds a fresh view for the row (no view to recycle) and joins all visible text in tree
        // order, with no separators.
        collect(data(list).getView(i, null, list), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // Only visible text views contribute, so fields a row hides, such as an order number on a
        // non-order row, do not match.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    private static void assertRow(ListView list, int i, String... parts) {
        String row = rowText(list, i);
        for (String p : parts) {
            // Checks each part by substring, with the whole row text as the failure message.
            assertTrue(row, row.contains(p));
        }
    }

    private static void clickRow(ListView list, int i) {
        // ListView positions count header rows while data indices do not, so the header count is
        // added; with one header, data row 0 is clicked at position 1.
        list.performItemClick(null, list.getHeaderViewsCount() + i, i);
    }
}
