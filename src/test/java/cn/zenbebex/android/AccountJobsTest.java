/*
 * Drives the app's account and home screens under Robolectric against an in-process backend whose
 * store and access log the tests read and change. Each test launches real activities or the main
 * screen's tab fragments, types into fields and taps buttons, then waits for toasts, started
 * intents or store changes, because the screens get their answers from background requests. The
 * session lives in the shared preferences read through sp(), and loginAs from AppTestCase fills it
 * directly. The splash test edits the shared appload row and puts it back in a finally block.
 */
package cn.zenbebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zenbebex.android.activity.RegisterActivity;
import cn.zenbebex.android.activity.RegisterNextActivity;
import cn.zenbebex.android.activity.WebViewActivity;
import cn.zenbebex.android.activity.myinfo.ForgetPwd2Activity;
import cn.zenbebex.android.activity.myinfo.ForgetPwdActivity;
import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.activity.zuche.JieJiActivity;
import cn.zenbebex.android.activity.zuche.KuaiJieActivity;
import cn.zenbebex.android.fragment.LoginFragment;
import cn.zenbebex.android.fragment.MyInfoFragment;
import cn.zenbebex.android.util.SharePreferenceUtil;
import server.Store;

/** Account and home: log-in, registration, passwords, log-out, service city, banners and the member summary, from the app's own screens against the stand-in. */
public class AccountJobsTest extends AppTestCase {

    /**
     * Toast the home screen shows when a booking tile's way of car use is not among those of the
     * chosen town; chooseTownGatesTheBookingTiles compares against it.
     */
    private static final String CLOSED = "所选城市暂未开通此服务！";

    // the next splash image

    @Test
    public void aFailedSplashDownloadIsTriedAgainOnTheNextStart() {
        // Puts the app past its first start before LogoActivity is launched, so the splash-image
        // path is the one exercised.
        sp().setFirst(false);
        AtomicBoolean tried = new AtomicBoolean();
        // The handler notes that the app asked for the new image and then fails the request, so
        // the download ends in an error.
        backend.on("SplashGone", r -> {
            tried.set(true);
            throw new IllegalStateException("图片服务暂不可用");
        });
        JsonObject load = backend.store.table("appload").get(0);
        String image = load.get("ImageUrl").getAsString();
        // Points the load record at the failing route and raises its Version to 2, so the app sees
        // a newer splash than the one it holds.
        load.addProperty("ImageUrl", "http://s.carservice.example/Activities.asmx/SplashGone");
        load.addProperty("Version", 2);
        try {
            launch(LogoActivity.class);
            waitUntil("the download tried", tried::get);
            // A saved load version of 0 shows that the failed download did not record Version 2,
            // so the next start has a reason to try again.
            assertEquals(0, sp().getLoadVersion());

            // Restores the working image URL but keeps Version 2: the saved 0 is still older, so
            // the second start downloads again.
            load.addProperty("ImageUrl", image);
            LogoActivity again = launch(LogoActivity.class);
            File next = again.getFileStreamPath("load.png");
            // Success needs both parts: the saved version at 2 and a non-empty load.png among the
            // app's private files.
            waitUntil("next splash image", () -> sp().getLoadVersion() == 2 && next.length() > 0);
        } finally {
            // Resets the row even when an assertion fails; backend is static and shared, so a
            // left-over Version 2 or broken URL would reach later tests.
            load.addProperty("ImageUrl", image);
            load.addProperty("Version", 1);
        }
    }

    // log in

    @Test
    public void logInFromTheMyTab() {
        // Tab 2 is the "my" tab; with no session its fragment slot holds a LoginFragment, which
        // the next line checks.
        mainOnTab(2);
        assertTrue(MainActivity.mFragments[2] instanceof LoginFragment);
        View form = MainActivity.mFragments[2].getView();
        ((TextView) form.findViewById(R.id.l_tel_et)).setText("13800000001");
        // With a phone but no password, the click must stop at the local password check and only
        // show a toast.
        form.findViewById(R.id.btnlogin).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.l_pwd_et)).setText("123456");
        // Clears the access log so assertNoUrlHolds looks only at requests made by the real
        // log-in.
        backend.accessLog.clear();
        form.findViewById(R.id.btnlogin).performClick();
        // The fragment swap and the member's name in the title both have to happen; the name comes
        // from a later request.
        waitUntil("member centre", () -> MainActivity.mFragments[2] instanceof MyInfoFragment
                && "张三".equals(my(R.id.title_text)));
        // The password must not travel as a pwd= parameter in any logged URL.
        assertNoUrlHolds("pwd=");
        assertFalse(MainActivity.mFragments[2].isHidden());
        SharePreferenceUtil sp = sp();
        assertTrue(sp.getLogin());
        assertEquals("10001", sp.getUserid());
        // The saved key must equal the token the backend holds for user 10001.
        assertEquals(backend.store.user("10001").get("token").getAsString(), sp.getkey());
    }

    @Test
    public void logInThroughTheQuickBookingGate() {
        MainActivity main = main();
        // Tile b3 leads to the quick booking; without a session it must first open
        // LoginAcActivity.
        tap(main.findViewById(R.id.home_layout_b3));
        Intent gate = waitForStarted(main, LoginAcActivity.class);
        backend.accessLog.clear();
        LoginAcActivity login = logInOn(gate, "13800000001", "123456");
        assertNoUrlHolds("pwd=");
        ShadowActivity done = shadowOf(login);
        // The log-in screen reports success with LOGINSUCCESS_CODE and hands back the phone and
        // the member's name in its result intent.
        assertEquals(LoginAcActivity.LOGINSUCCESS_CODE, done.getResultCode());
        assertEquals("13800000001", done.getResultIntent().getStringExtra("tel"));
        assertEquals("张三", done.getResultIntent().getStringExtra("rname"));
        // Logging in on that screen also swaps the my-tab fragment for the member centre.
        assertTrue(MainActivity.mFragments[2] instanceof MyInfoFragment);
        // Feeding that result back to the main screen must go on to KuaiJieActivity, the booking
        // the tile asked for.
        shadowOf(main).receiveResult(gate, done.getResultCode(), done.getResultIntent());
        waitForStarted(main, KuaiJieActivity.class);
    }

    @Test
    public void loginRefusesBadInputAndAWrongPassword() {
        LoginAcActivity login = launch(LoginAcActivity.class);
        // Both fields empty gives a combined prompt before any request.
        click(login, R.id.btnlogin);
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        // 1380000001 has ten digits, one short of a mobile number, so the local format check
        // refuses it.
        type(login, R.id.l_tel_et, "1380000001");
        type(login, R.id.l_pwd_et, "123456");
        click(login, R.id.btnlogin);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.l_tel_et, "13800000001");
        type(login, R.id.l_pwd_et, "654321");
        click(login, R.id.btnlogin);
        // A wrong password is refused by the backend, so its toast arrives later; the screen must
        // stay open and the key stay an empty string.
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(sp().getLogin());
        assertEquals("", sp().getkey());
    }

    // register

    @Test
    public void registerWithSmsCodeAndInviter() {
        LoginAcActivity login = launch(LoginAcActivity.class);
        // openFor taps the view and returns the intent it started for that activity class.
        RegisterActivity step1 = launch(openFor(login, R.id.l_register_bt, RegisterActivity.class));
        type(step1, R.id.r_sjhm_et, "13900000031");
        // Step one passes the phone on in the tel extra and finishes itself.
        Intent next = openFor(step1, R.id.next_bt, RegisterNextActivity.class);
        assertEquals("13900000031", next.getStringExtra("tel"));
        assertTrue(step1.isFinishing());
        RegisterNextActivity step2 = closedAfterTest(launch(next));
        assertEquals("13900000031", text(step2, R.id.r_sjhm_et));

        WebViewActivity agreement = launch(openFor(step2, R.id.zhucexieyi_tv, WebViewActivity.class));
        assertEquals("服务协议", text(agreement, R.id.title_text));

        // sms reads the code the backend sent to that phone; 13800000001 as inviter is an existing
        // member.
        fillRegistration(step2, sms("13900000031"), "abc123", "abc123", "13800000001");
        backend.accessLog.clear();
        click(step2, R.id.r_zhuce_bt);
        waitForToast("注册成功");
        assertNoUrlHolds("pwd=");
        assertTrue(step2.isFinishing());
        // The new user row stores inviter 10001, the userid that logInFromTheMyTab shows for
        // 13800000001.
        assertEquals("10001", backend.store.userByTel("13900000031").get("inviter").getAsString());
        // Logging in through the API with the new password gives resultcode 0; 99 is only the
        // value used when the field is missing.
        assertEquals(0, call("/UserService.asmx/Login?mobile=13900000031&pwd=abc123").optInt("resultcode", 99));
    }

    @Test
    public void registrationRefusesMistakes() {
        RegisterActivity step1 = launch(RegisterActivity.class);
        // A number starting with 2 fails the local phone check at once.
        type(step1, R.id.r_sjhm_et, "23900000032");
        click(step1, R.id.next_bt);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.r_sjhm_et, "13800000001");
        click(step1, R.id.next_bt);
        // An existing member's phone is refused by the backend, so step one stays open.
        waitForToast("该手机号已注册");
        assertFalse(step1.isFinishing());

        type(step1, R.id.r_sjhm_et, "13900000032");
        RegisterNextActivity step2 = closedAfterTest(launch(openFor(step1, R.id.next_bt, RegisterNextActivity.class)));
        String code = sms("13900000032");
        // Local checks on step two, in the order tried: passwords differ, three characters is too
        // short, and a seven-digit inviter is not a phone.
        fillRegistration(step2, code, "abc123", "abc124", "");
        click(step2, R.id.r_zhuce_bt);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        fillRegistration(step2, code, "abc", "abc", "");
        click(step2, R.id.r_zhuce_bt);
        assertEquals("密码长度太短", ShadowToast.getTextOfLatestToast());
        fillRegistration(step2, code, "abc123", "abc123", "1390000");
        click(step2, R.id.r_zhuce_bt);
        assertEquals("请输入正确的邀请人手机号", ShadowToast.getTextOfLatestToast());
        // Chooses a code that surely differs from the real one, whatever that is.
        fillRegistration(step2, "000000".equals(code) ? "111111" : "000000", "abc123", "abc123", "");
        click(step2, R.id.r_zhuce_bt);
        waitForToast("验证码错误");
        assertFalse(step2.isFinishing());
        // A wrong code leaves no user with that phone in the store.
        assertNull(backend.store.userByTel("13900000032"));
    }

    // forgotten password

    @Test
    public void resetForgottenPasswordBySms() {
        LoginAcActivity login = launch(LoginAcActivity.class);
        ForgetPwdActivity step1 = launch(openFor(login, R.id.l_forgetpwd_bt, ForgetPwdActivity.class));
        type(step1, R.id.tel_et, "13800000002");
        Intent next = openFor(step1, R.id.next_bt, ForgetPwd2Activity.class);
        // The code is sent while step two opens, and the toast says so.
        assertEquals("验证码已发送至您的手机", ShadowToast.getTextOfLatestToast());
        ForgetPwd2Activity step2 = closedAfterTest(launch(next));
        assertEquals("13800000002", text(step2, R.id.sjhm_et));
        String code = sms("13800000002");

        fillNewPassword(step2, "654321", "654320", code);
        click(step2, R.id.ok_bt);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // Same choice of a surely wrong code as in registrationRefusesMistakes.
        fillNewPassword(step2, "654321", "654321", "000000".equals(code) ? "111111" : "000000");
        click(step2, R.id.ok_bt);
        waitForToast("验证码错误");
        assertFalse(step2.isFinishing());

        fillNewPassword(step2, "654321", "654321", code);
        backend.accessLog.clear();
        click(step2, R.id.ok_bt);
        waitForToast("密码重置成功");
        assertNoUrlHolds("pwd=");
        assertTrue(step2.isFinishing());
        // The new password logs in with resultcode 0 and the old 123456 is refused with -1.
        assertEquals(0, call("/UserService.asmx/Login?mobile=13800000002&pwd=654321").optInt("resultcode", 99));
        assertEquals(-1, call("/UserService.asmx/Login?mobile=13800000002&pwd=123456").optInt("resultcode", 99));
    }

    /** The password reset with the phone corrected on the second screen: the code goes to that phone, and so does the reset. */
    @Test
    public void resetForgottenPasswordOfACorrectedPhone() {
        // Adds a copy of the member under a new id with phone 13900000042, so the corrected phone
        // belongs to a registered user.
        JsonObject u = Store.copy(backend.store.userByTel("13800000002"));
        u.addProperty("userid", backend.store.newId());
        u.addProperty("tel", "13900000042");
        backend.store.table("users").add(u);
        ForgetPwdActivity step1 = launch(ForgetPwdActivity.class);
        type(step1, R.id.tel_et, "13800000002");
        ForgetPwd2Activity step2 = closedAfterTest(launch(openFor(step1, R.id.next_bt, ForgetPwd2Activity.class)));
        // Changes the phone on step two and asks for a new code; the reset must use this phone,
        // not the one passed from step one.
        type(step2, R.id.sjhm_et, "13900000042");
        click(step2, R.id.r_getcode_bt);
        waitUntil("code for the corrected phone", () -> !sms("13900000042").isEmpty());

        fillNewPassword(step2, "654321", "654321", sms("13900000042"));
        click(step2, R.id.ok_bt);
        waitForToast("密码重置成功");
        assertEquals(0, call("/UserService.asmx/Login?mobile=13900000042&pwd=654321").optInt("resultcode", 99));
    }

    @Test
    public void forgottenPasswordNeedsARegisteredPhone() {
        ForgetPwdActivity step1 = launch(ForgetPwdActivity.class);
        // An empty phone is refused locally.
        click(step1, R.id.next_bt);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.tel_et, "13900000041");
        click(step1, R.id.next_bt);
        // An unregistered phone is refused by the backend, and no second step is started.
        waitForToast("该手机号尚未注册");
        assertFalse(step1.isFinishing());
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    // log out

    @Test
    public void logOutFromTheMemberCentre() {
        // Logs in and gives the member an hourly order, so the order tab has a row that log-out
        // must remove.
        hourlyOrder(loginAs("13800000001", "123456"), 180, "中山路1号");
        MainActivity main = mainOnTab(1);
        PullToRefreshListView orders = (PullToRefreshListView) MainActivity.mFragments[1].getView()
                .findViewById(R.id.lv_discount);
        waitUntil("current orders", () -> dataRows(orders.getRefreshableView()) > 0);
        showTab(main, 2);
        assertTrue(MainActivity.mFragments[2] instanceof MyInfoFragment);
        // ib_exit opens a confirm dialog rather than logging out at once.
        MainActivity.mFragments[2].getView().findViewById(R.id.ib_exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认退出当前账户？", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        click(confirm, R.id.ok_bt);
        // The log-in form must replace the member centre and be visible, not just created.
        waitUntil("login form", () -> MainActivity.mFragments[2] instanceof LoginFragment
                && MainActivity.mFragments[2].isVisible());
        assertFalse(sp().getLogin());
        assertEquals("", sp().getUserid());
        // All three session values go back to empty strings.
        assertEquals("", sp().getkey());

        // the order tab keeps none of the member's orders, and shows its empty background
        showTab(main, 1);
        // With no session the list has no data rows and falls back to the none_order background.
        assertEquals(0, dataRows(orders.getRefreshableView()));
        assertEquals(R.drawable.none_order, shadowOf(orders.getBackground()).getCreatedFromResId());
    }

    // service city and town

    @Test
    public void chooseTownGatesTheBookingTiles() {
        MainActivity main = main();
        // right_btn shows the service city and opens the wheel picker.
        main.findViewById(R.id.right_btn).performClick();
        waitUntil("city picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.county) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        // Wheel positions are indexes into the loaded lists; province 1 and county 2 give the town
        // saved as 110229.
        pickWheel(picker, R.id.province, 1); // 北京市
        pickWheel(picker, R.id.county, 2); // 延庆县
        click(picker, R.id.ok_bt);
        waitUntil("town saved", () -> "110229".equals(sp().getCityCode()));
        assertEquals("北京延庆县", sp().getCity());
        // The town's car-use ways are 1, 2, 4 and 7 and its city type is 3; tiles whose way is not
        // listed are refused.
        assertEquals("1,2,4,7", sp().getCarUseWays());
        assertEquals(3, sp().getCityType());
        assertEquals("北京延庆县", ((TextView) main.findViewById(R.id.right_btn)).getText().toString());

        tap(main.findViewById(R.id.home_layout_b4)); // hot lines (6) are closed there
        assertEquals(CLOSED, ShadowToast.getTextOfLatestToast());
        // A refused tile starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(main.findViewById(R.id.home_layout_a1)); // airport pick-up (1) is open
        waitForStarted(main, JieJiActivity.class);
    }

    @Test
    public void theLocatedCityIsOfferedAtTheStart() {
        // The saved service city differs from the located one, so main() should offer to switch.
        locateAt(39.9087, 116.3975); // 北京 while the service city is 石家庄
        MainActivity main = main();
        waitUntil("GPS prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok_bt) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("GPS定位到您当前的位置是北京是否切换到北京",
                ((TextView) prompt.findViewById(R.id.text)).getText().toString());
        click(prompt, R.id.ok_bt);
        waitUntil("city picker", () -> ShadowDialog.getLatestDialog().findViewById(R.id.county) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker opens with the located province already chosen, so only the county wheel is
        // turned.
        pickWheel(picker, R.id.county, 1); // 北京 is chosen already: its 通州区
        click(picker, R.id.ok_bt);
        waitUntil("town saved", () -> "110112".equals(sp().getCityCode()));
        assertEquals("北京通州区", sp().getCity());
        assertEquals("北京通州区", ((TextView) main.findViewById(R.id.right_btn)).getText().toString());
    }

    @Test
    public void noPromptWhenTheServiceCityIsTheLocatedOne() {
        main();
        // The located address already starts with the service city, so no switch is offered.
        waitUntil("located", () -> sp().getAddress().startsWith("石家庄市"));
        // Gives a late prompt time to appear before checking that none with an ok_bt was shown.
        idleFor(200);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.ok_bt) != null));
    }

    // banners

    @Test
    public void bannersOpenTheArticleOrTheBookingScreen() {
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.pager);
        // Two banners are loaded; the pager builds its pages afterwards, hence the second wait.
        waitUntil("banners", () -> pager.getAdapter().getCount() == 2);
        idleFor(100);
        waitUntil("banner pages", () -> pager.getChildCount() == 2);
        pager.getChildAt(0).performClick(); // 接机特惠: the airport pick-up booking
        waitForStarted(main, JieJiActivity.class);
        pager.getChildAt(1).performClick(); // 日租九折: an article
        Intent article = waitForStarted(main, WebViewActivity.class);
        // Flag "0" and the article URL are what WebViewActivity receives for an article banner.
        assertEquals("0", article.getStringExtra("flag"));
        assertEquals("http://m.carservice.example/Activity.aspx?id=2", article.getStringExtra("url"));
        assertEquals("优惠活动", text(launch(article), R.id.title_text));
    }

    // member summary

    @Test
    public void memberCentreShowsTheSummary() {
        loginAs("13800000001", "123456");
        mainOnTab(2);
        waitUntil("summary", () -> "张三".equals(my(R.id.title_text)));
        // The level line joins the level name and the phone.
        assertEquals("普通会员(13800000001)", my(R.id.tv_level));
        assertEquals("2000", my(R.id.tv_account_balance_count));
        assertEquals(View.VISIBLE, MainActivity.mFragments[2].getView().findViewById(R.id.miv_user_transfer)
                .getVisibility());
        assertEquals("50", ((TextView) MainActivity.mFragments[2].getView().findViewById(R.id.miv_return_cash)
                .findViewById(R.id.tv_value)).getText().toString());
    }

    @Test
    public void anExpiredSessionEndsInTheMemberCentre() {
        // Logs in, then replaces the saved key with one the backend does not accept.
        loginAs("13800000001", "123456").setKey("expired");
        MainActivity main = main();
        // the member centre asks at the start, hidden; its answer puts the login form in its place
        waitUntil("login form", () -> MainActivity.mFragments[2] instanceof LoginFragment);
        showTab(main, 2);
        // The expiry toast is awaited once the tab is shown, and the session is then cleared.
        waitForToast("登录已失效，请重新登录");
        assertFalse(sp().getLogin());
    }

    // shared steps

    /** Text of a view in the "my" tab (the tabs share ids such as title_text). */
    private static String my(int id) {
        // Returns null while the tab has no view or lacks the id, so waitUntil conditions can call
        // it before the fragment is ready.
        View root = MainActivity.mFragments[2].getView();
        View v = root == null ? null : root.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /**
     * Fills every field each time so earlier values never carry over; the agreement box is clicked
     * only when unchecked, because a click toggles it.
     */
    private static void fillRegistration(Activity a, String code, String pwd, String pwd2, String inviter) {
        type(a, R.id.r_code_et, code);
        type(a, R.id.r_pwd_et, pwd);
        type(a, R.id.r_pwd2_et, pwd2);
        type(a, R.id.r_rname_et, "王五");
        type(a, R.id.cet_invite_tel, inviter);
        if (!((android.widget.CheckBox) a.findViewById(R.id.xieyi_cb)).isChecked()) {
            click(a, R.id.xieyi_cb);
        }
    }

    /**
     * Argument order is password, repeat, then code, unlike fillRegistration.
     */
    private static void fillNewPassword(Activity a, String pwd, String pwd2, String code) {
        type(a, R.id.pwd_et, pwd);
        type(a, R.id.pwd2_et, pwd2);
        type(a, R.id.code_et, code);
    }
}
