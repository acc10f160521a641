/*
 * Drives the app's own screens under Robolectric through the friends list, inviting,
 * share-and-draw, car-life articles, service features, help centre, feedback threads, fee and
 * level rules, settings, the About screen and the hot-lines. Each test either prepares data by
 * calling backend endpoints through call(...) or by editing rows of backend.store directly. It
 * then opens MainActivity on a tab, follows clicks with waitForStarted and launch, and checks both
 * the views and the store's tables. The results therefore depend on the seed data the backend
 * starts with. The private helpers at the end reach views of the More tab's fragment, unwrap
 * pull-to-refresh header adapters and collect the texts of list rows.
 */
package cn.zenbebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zenbebex.android.activity.IntegralRulesWebViewActivity;
import cn.zenbebex.android.activity.RentCarLifeActivity;
import cn.zenbebex.android.activity.WebViewActivity;
import cn.zenbebex.android.activity.more.AboutActivity;
import cn.zenbebex.android.activity.more.AskedUserFeedBackActivity;
import cn.zenbebex.android.activity.more.HelpCenterActivity;
import cn.zenbebex.android.activity.more.InviteFriendsActivity;
import cn.zenbebex.android.activity.more.ServiceFeatureFragmentActivity;
import cn.zenbebex.android.activity.more.SettingActivity;
import cn.zenbebex.android.activity.more.ShareRewardActivity;
import cn.zenbebex.android.activity.more.UserFeedbackActivity;
import cn.zenbebex.android.activity.myinfo.AccountWaterActivity;
import cn.zenbebex.android.activity.myinfo.FeeRelusActivity;
import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.activity.myinfo.MyFriendsFragmentActivity;
import cn.zenbebex.android.activity.zuche.RizuActivity;
import cn.zenbebex.android.activity.zuche.SubOrderActivity;
import cn.zenbebex.android.prisent.PrisentDishActivity;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.wxapi.WXEntryActivity;
import server.Store;

/** Friends and the "more" tab, from the app's own screens against the stand-in. */
public class MoreJobsTest extends AppTestCase {

    // invited friends by level and their rebates

    @Test
    public void invitedFriendsByLevelWithTheirRebates() {
        // a friend of the second level: registered with 10002 as inviter, then recharging a gift card
        String tel = "13900000051";
        // Asks for a verification code for the new number first, because RegisterInvite below
        // takes that code back through sms(tel).
        call("/UserService.asmx/GetMobileCode?tel=" + tel + "&checkExits=1");
        // The inviter goes in usertel. That member is the logged-in member's own first-level
        // friend, so the new member is counted one level further down.
        JSONObject reg = call("/UserService.asmx/RegisterInvite?" + query("tel", tel, "pwd", "abc123",
                "checkCode", sms(tel), "realname", "赵六", "usertel", "13800000002"));
        // The whole reply is the failure message, so a wrong result code shows what the backend
        // said.
        assertEquals(reg.toString(), 0, reg.optInt("resultcode"));
        // The login reply carries the userid and verifycode that the gift-card charge needs.
        JSONObject in = call("/UserService.asmx/Login?mobile=" + tel + "&pwd=abc123");
        // The recharge is what earns the rebates. The second-level share of it, 15 yuan, is
        // asserted at the end.
        JSONObject charged = call("/OrderInfo.asmx/GiftCardCharge?" + query("userid", in.optString("userid"),
                "verifycode", in.optString("verifycode"), "sn", "GIFT500B"));
        assertEquals(charged.toString(), 0, charged.optInt("resultcode"));

        // From here on, the screens are seen as the member whose friends are being checked.
        loginAs("13800000001", "123456");
        // Tab 2 holds the fragment with the my-friends entry.
        MainActivity main = mainOnTab(2);
        MainActivity.mFragments[2].getView().findViewById(R.id.miv_my_friends).performClick();
        MyFriendsFragmentActivity friends = launch(waitForStarted(main, MyFriendsFragmentActivity.class));
        AbsListView grid = ((PullToRefreshGridView) friends.findViewById(R.id.gv_friends)).getRefreshableView();
        // Two cells are expected: the one first-level friend and the trailing add-friend cell.
        waitUntil("friends", () -> grid.getAdapter().getCount() == 2);
        assertEquals(list("李四", "添加好友"), texts(grid, R.id.tv_name));
        // A friend's cell does not open a screen; it starts a dial intent for that friend's
        // number.
        grid.performItemClick(null, 0, 0);
        assertEquals("tel:13800000002", shadowOf(friends).getNextStartedActivity().getDataString());
        // The last cell, the add-friend one, opens the invite screen instead.
        grid.performItemClick(null, 1, 1);
        waitForStarted(friends, InviteFriendsActivity.class);

        // The second tab's list is created only after the switch, so its lookup has to be waited
        // for.
        click(friends, R.id.tv_tab_1);
        waitUntil("second tab", () -> friends.findViewById(R.id.lv_all_friends) != null);
        ListView levels = friends.findViewById(R.id.lv_all_friends);
        // All five levels are listed even when a level has no friends.
        waitUntil("levels", () -> levels.getAdapter().getCount() == 5);
        assertEquals(list("一级好友(1人)", "二级好友(1人)", "三级好友(0人)", "四级好友(0人)", "五级好友(0人)"),
                texts(levels, R.id.name_tv));
        assertEquals(list("返现(50元)", "返现(15元)", "返现(0元)", "返现(0元)", "返现(0元)"),
                texts(levels, R.id.tel_tv));
        // Position 1 is the second level, so both the flag and level extras carry "2".
        levels.performItemClick(null, 1, 1);
        Intent record = waitForStarted(friends, AccountWaterActivity.class);
        assertEquals("2", record.getStringExtra("flag"));
        assertEquals("2", record.getStringExtra("level"));
        AccountWaterActivity water = launch(record);
        assertEquals("返现记录", text(water, R.id.title_text));
        ListView rows = list(water, R.id.lv_rent_car_life);
        // The adapter is null until the first load. rows() strips the pull header so that only
        // real records are counted.
        waitUntil("rebates of the level", () -> rows.getAdapter() != null && rows(rows).getCount() > 0);
        // Only the rebate from the second-level friend's recharge appears for this level.
        assertEquals(list("好友充值返利"), texts(rows, R.id.tv_type));
        assertEquals(list("+15元"), texts(rows, R.id.tv_change_money));
    }

    // invite friends by SMS or WeChat

    @Test
    public void inviteFriendsBySmsAndWeChat() {
        // Tab 3 is the More tab, which every more(...) lookup below reads.
        MainActivity main = mainOnTab(3);
        more(R.id.miv_invite).performClick();
        // Tapping the entry records in shared preferences that it has been opened.
        assertTrue(sp().getHasClickInvite());
        InviteFriendsActivity invite = launch(waitForStarted(main, InviteFriendsActivity.class));
        waitUntil("introduction", () -> text(invite, R.id.tv_tip).contains("好友每次充值您都可获得返利"));
        // The expected SMS body is read from the seed, so the test follows whatever text the
        // backend serves.
        String body = backend.store.seed().getAsJsonObject("texts").get("invitecontent").getAsString();
        click(invite, R.id.btn_sms);
        // The SMS intent is only inspected, never launched.
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The recipient is left empty, and the invite text travels in the sms_body extra.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(body, sms.getStringExtra("sms_body"));
        Intent wx = openFor(invite, R.id.btn_weixin, WXEntryActivity.class);
        // The WeChat entry screen finishes itself as soon as it is launched.
        assertTrue(launch(wx).isFinishing());
    }

    // share the activity's article to WeChat, then draw a prize

    @Test
    public void shareTheArticleToWeChatThenDrawOncePerDay() {
        MainActivity main = mainOnTab(3);
        more(R.id.miv_share).performClick();
        ShareRewardActivity share = launch(waitForStarted(main, ShareRewardActivity.class));
        waitUntil("the activity", () -> "分享有礼".equals(text(share, R.id.tv_title)));
        assertTrue(text(share, R.id.tv_tip).startsWith("活动时间"));
        Intent article = openFor(share, R.id.ll_share_article, WebViewActivity.class);
        // The article opens in the generic web view with flag "1", the same flag the car-life
        // articles use.
        assertEquals("1", article.getStringExtra("flag"));
        assertEquals("http://m.carservice.example/Lottery.aspx?id=1", article.getStringExtra("url"));

        // the same action broadcast by another app opens no draw
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.zenbebex.android.wxshare.success"));
        // Running the main looper lets any registered receiver handle the broadcast before the
        // check below.
        shadowOf(Looper.getMainLooper()).idle();
        // The share screen is still open, which shows that the outside broadcast started no draw.
        assertFalse(share.isFinishing());
        click(share, R.id.btn_share);
        assertEquals("请稍候……", ShadowToast.getTextOfLatestToast());
        // Launching the WeChat entry screen completes the share. After that, the share screen
        // closes itself and starts the draw screen.
        WXEntryActivity wx = launch(waitForStarted(share, WXEntryActivity.class));
        assertTrue(wx.isFinishing());
        Intent dish = waitForStarted(share, PrisentDishActivity.class);
        assertTrue(share.isFinishing());
        // The draw screen gets the activity id, the same one that appears in the article's query.
        assertEquals("1", dish.getStringExtra("id"));
        PrisentDishActivity lottery = launch(dish);
        assertTrue(text(lottery, R.id.tv_lottery_time).startsWith("活动时间"));
        // Counting the lottery rows beforehand lets the test locate the row a draw appends.
        int draws = backend.store.table("lottery").size();
        click(lottery, R.id.btn_lottery); // a guest draws nothing
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // A guest is sent to the login screen instead of drawing.
        waitForStarted(lottery, LoginAcActivity.class);

        loginAs("13800000001", "123456");
        click(lottery, R.id.btn_lottery);
        // Exactly one row must be added by the member's draw.
        waitUntil("the draw", () -> backend.store.table("lottery").size() == draws + 1);
        // New rows are appended, so the new draw sits at the old count.
        JsonObject drawn = backend.store.table("lottery").get(draws);
        assertEquals("10001", Store.str(drawn, "userid"));
        String prize = Store.str(drawn, "prizename");
        // An empty prizename means nothing was won, and the apology text is shown. Otherwise the
        // congratulation, a line break and the prize name are shown.
        waitUntil("the prize shown", () -> text(lottery, R.id.tv_dish)
                .equals(prize.isEmpty() ? "很遗憾，没有中奖，谢谢参与" : "恭喜您获得\n" + prize));
        // The button is disabled after one draw on the same screen.
        assertFalse(lottery.findViewById(R.id.btn_lottery).isEnabled());

        // A fresh screen built from the same intent has its button enabled again, so the
        // once-a-day limit must come from the backend: a toast appears and no row is added.
        PrisentDishActivity again = launch(dish);
        click(again, R.id.btn_lottery);
        waitForToast("您今天已经抽过奖了，明天再来吧");
        assertEquals(draws + 1, backend.store.table("lottery").size());
    }

    // car-life articles

    @Test
    public void carLifeArticlesOpenWithTheirShareMenu() {
        RentCarLifeActivity life = fromHome(R.id.home_layout_b5, RentCarLifeActivity.class);
        ListView rows = list(life, R.id.lv_rent_car_life);
        // The adapter is null until the articles load.
        waitUntil("articles", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
        assertTrue(allTexts(rows).contains("机场接送如何更省心"));
        // Position 0 is the pull header, so position 1 is the first article.
        rows.performItemClick(null, 1, 1); // the newest, under the pull header
        Intent opened = waitForStarted(life, WebViewActivity.class);
        assertEquals("1", opened.getStringExtra("flag"));
        assertEquals("机场接送如何更省心", opened.getStringExtra("title"));
        assertEquals("http://m.carservice.example/CarLife.aspx?id=3", opened.getStringExtra("url"));
        WebViewActivity page = launch(opened);
        assertEquals("租车生活", text(page, R.id.title_text));
        // Clicking the share button on the article page ends with a success toast.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ib_share).getVisibility());
        click(page, R.id.ib_share);
        waitForToast("分享成功");
    }

    @Test
    public void aCarLifeArticleWithoutPictureOpens() {
        // The stored article row is edited in place, so the next list request serves it without a
        // picture. The finally block puts the picture back so that later tests see the seed
        // unchanged.
        JsonObject article = backend.store.table("carlife").get(2);
        String image = Store.str(article, "ImgUrl");
        article.addProperty("ImgUrl", "");
        try {
            RentCarLifeActivity life = fromHome(R.id.home_layout_b5, RentCarLifeActivity.class);
            ListView rows = list(life, R.id.lv_rent_car_life);
            waitUntil("articles", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
            rows.performItemClick(null, 1, 1); // the newest, the one without a picture
            Intent opened = waitForStarted(life, WebViewActivity.class);
            assertEquals("机场接送如何更省心", opened.getStringExtra("title"));
            // An empty ImgUrl is passed on to the web view as an empty image extra rather than
            // being dropped.
            assertEquals("", opened.getStringExtra("image"));
        } finally {
            article.addProperty("ImgUrl", image);
        }
    }

    // service-feature articles

    @Test
    public void serviceFeatureArticlesFromTheSlidingMenu() {
        MainActivity main = mainOnTab(3);
        more(R.id.miv_service_feature).performClick();
        ServiceFeatureFragmentActivity features = launch(waitForStarted(main, ServiceFeatureFragmentActivity.class));
        // content() is null until the content fragment has its view. The equals call is false on
        // null, so the && stops before contains and the wait simply polls again.
        waitUntil("first article", () -> "专业司机".equals(content(features, R.id.title_text))
                && content(features, R.id.tv_data).contains("驾龄五年以上"));
        ListView menu = features.findViewById(R.id.list_view);
        // The sliding menu lists three articles, so position 2 is the last one.
        waitUntil("menu", () -> menu.getAdapter().getCount() == 3);
        // The menu button belongs to the content fragment's view, not to the activity's layout.
        click(content(features).findViewById(R.id.ib_menu));
        assertTrue(features.getSlidingMenu().isMenuShowing());
        menu.performItemClick(null, 2, 2);
        waitUntil("chosen article", () -> "准时守约".equals(content(features, R.id.title_text))
                && content(features, R.id.tv_data).contains("迟到按规则赔付"));
        // Choosing an article closes the menu again.
        assertFalse(features.getSlidingMenu().isMenuShowing());
    }

    // help centre

    @Test
    public void helpCentreAnswersEachQuestion() {
        MainActivity main = mainOnTab(3);
        more(R.id.miv_help_center).performClick();
        // As with the invite entry, opening the help centre sets its clicked flag.
        assertTrue(sp().getHasClickHelpCenter());
        HelpCenterActivity help = launch(waitForStarted(main, HelpCenterActivity.class));
        ExpandableListView list = help.findViewById(R.id.hcv);
        // Four question groups come from the backend.
        waitUntil("questions", () -> list.getExpandableListAdapter().getGroupCount() == 4);
        // The no-data view stays hidden once questions have loaded.
        assertEquals(View.GONE, help.findViewById(R.id.tv_no_data).getVisibility());
        list.expandGroup(1);
        // Building the group view with a null convertView gives a fresh view, so the text read
        // does not depend on what is laid out on screen.
        View question = list.getExpandableListAdapter().getGroupView(1, true, null, list);
        assertEquals("如何取消订单？", ((TextView) question.findViewById(R.id.tv_title)).getText().toString());
        View answer = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        // The child view id is spelled tv_anwser in the layout.
        assertTrue(((TextView) answer.findViewById(R.id.tv_anwser)).getText().toString().startsWith("在订单详情中"));
    }

    // feedback and its thread

    @Test
    public void feedbackAndTheConversationWithTheServiceTeam() {
        loginAs("13800000001", "123456");
        UserFeedbackActivity form = feedbackForm();
        type(form, R.id.user_fb_et_sendmessage, "司机很准时，车内也很干净");
        // The counter shows characters typed against the 200 limit. The message is 12 characters:
        // eleven Chinese characters plus one full-width comma.
        assertEquals("12/200", text(form, R.id.user_fb_word_number));
        click(form, R.id.user_fb_btn_submit);
        waitForToast("提交成功");
        // The form closes itself once the submission succeeds.
        assertTrue(form.isFinishing());
        List<JsonObject> threads = backend.store.table("feedback");
        // New threads are appended, so the member's thread is the last row.
        JsonObject thread = threads.get(threads.size() - 1);
        assertEquals("10001", Store.str(thread, "FeedbackUserID"));
        String id = Store.str(thread, "FeedbackID");
        // The service team's reply is posted through the backend's /op/reply route for this thread
        // id.
        call("/op/reply?" + query("feedbackid", id, "text", "感谢您的反馈"));

        // Reopening the form is what shows the member's history list.
        UserFeedbackActivity history = feedbackForm();
        ListView list = history.findViewById(R.id.bd_fb_listview);
        waitUntil("history", () -> list.getAdapter().getCount() > 0
                && allTexts(list).contains("已回复"));
        // The history row shortens the message to its first six characters (five Chinese
        // characters and the comma) followed by "...".
        assertTrue(allTexts(list).contains("司机很准时，..."));
        list.performItemClick(null, 0, 0);
        Intent open = waitForStarted(history, AskedUserFeedBackActivity.class);
        // The row opens the thread screen by the thread's FeedbackID.
        assertEquals(id, open.getStringExtra("feedbackID"));
        AskedUserFeedBackActivity asked = launch(open);
        ListView talk = asked.findViewById(R.id.asked_fb_feedback_lv);
        // The thread shows two entries before the member answers and three after.
        waitUntil("thread", () -> talk.getAdapter().getCount() == 2);
        assertEquals("司机很准时，车内也很干净", text(asked, R.id.asked_fb_tv_feedback));
        assertTrue(allTexts(talk).contains("客服回复：感谢您的反馈"));
        type(asked, R.id.asked_fb_feedback_et_asked, "好的，谢谢");
        click(asked, R.id.asked_fb_btn_submit);
        waitUntil("reply listed", () -> talk.getAdapter().getCount() == 3 && allTexts(talk).contains("好的，谢谢"));
        // The input is cleared once the member's reply is listed.
        assertEquals("", text(asked, R.id.asked_fb_feedback_et_asked));
        // A follow-up from the member puts the stored thread back to the not-yet-replied state.
        assertEquals("未回复", Store.str(thread, "FeedbackState"));
    }

    @Test
    public void feedbackNeedsLoginAndRefusesEmptyText() {
        MainActivity main = mainOnTab(3);
        more(R.id.miv_feed_back).performClick();
        // A guest who taps feedback is sent to login instead of the form.
        waitForStarted(main, LoginAcActivity.class);

        loginAs("13800000002", "123456");
        int threads = backend.store.table("feedback").size();
        UserFeedbackActivity form = feedbackForm();
        // Text of spaces only counts as empty. Nothing is sent and the form stays open.
        type(form, R.id.user_fb_et_sendmessage, "   ");
        click(form, R.id.user_fb_btn_submit);
        // The fixed wait gives any request time to reach the store before the count is compared.
        idleFor(300);
        assertFalse(form.isFinishing());
        assertEquals(threads, backend.store.table("feedback").size());

        type(form, R.id.user_fb_et_sendmessage, "希望增加夜间服务");
        click(form, R.id.user_fb_btn_submit);
        waitForToast("提交成功");
        // The old size is the index of the single thread this submission appended.
        JsonObject thread = backend.store.table("feedback").get(threads);
        // The thread screen is opened directly with the feedbackID extra, just as a history row
        // would open it.
        AskedUserFeedBackActivity asked = launch(new Intent(form, AskedUserFeedBackActivity.class)
                .putExtra("feedbackID", Store.str(thread, "FeedbackID")));
        waitUntil("thread", () -> "希望增加夜间服务".equals(text(asked, R.id.asked_fb_tv_feedback)));
        type(asked, R.id.asked_fb_feedback_et_asked, "  ");
        click(asked, R.id.asked_fb_btn_submit);
        // The empty-text toast appears at once, before any request.
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        idleFor(300);
        // The stored thread's replies array stays empty.
        assertEquals(0, thread.getAsJsonArray("replies").size());
    }

    // fee rules and member-level rules

    @Test
    public void feeRulesOfTheTownAndMemberLevelRules() {
        MainActivity main = mainOnTab(3);
        more(R.id.miv_deduction_relus).performClick();
        FeeRelusActivity fees = launch(waitForStarted(main, FeeRelusActivity.class));
        assertEquals("计费规则", text(fees, R.id.title_text));
        // Only the member's own town's rules are shown, not those of another city.
        waitUntil("rules", () -> text(fees, R.id.tv_city_fee_relus).contains("石家庄计费规则"));
        assertFalse(text(fees, R.id.tv_city_fee_relus).contains("北京计费规则"));

        more(R.id.miv_integral_relus).performClick();
        Intent levels = waitForStarted(main, IntegralRulesWebViewActivity.class);
        IntegralRulesWebViewActivity page = launch(levels);
        assertEquals("积分规则", text(page, R.id.title_text));
        // The page loads exactly the url from its intent extra.
        assertEquals(levels.getStringExtra("url"),
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(levels.getStringExtra("url").endsWith("/ClientLevel.aspx"));
    }

    // settings switch the automatic car-type and coupon picks

    @Test
    public void settingsSwitchTheAutomaticCarTypeAndCouponPicks() {
        loginAs("13800000001", "123456");
        MainActivity main = mainOnTab(3);
        click(more(R.id.right_btn)); // 设置 (the tabs share ids: the More tab's own)
        assertTrue(sp().getHasClickSetting());
        SettingActivity settings = launch(waitForStarted(main, SettingActivity.class));
        // Both automatic picks start switched on.
        assertEquals("自动选择车型：已开启", toggleTitle(settings, R.id.ctiv_auto_choice_car_type));
        click(settings.findViewById(R.id.ctiv_auto_choice_car_type).findViewById(R.id.rl_toggle));
        click(settings.findViewById(R.id.ctiv_auto_choice_coupon).findViewById(R.id.rl_toggle));
        assertEquals("自动选择车型：已关闭", toggleTitle(settings, R.id.ctiv_auto_choice_car_type));
        assertEquals("自动选择优惠券：已关闭", toggleTitle(settings, R.id.ctiv_auto_choice_coupon));
        // The switches are stored in shared preferences, which the booking screens read when they
        // open.
        assertFalse(sp().getAutoChoiceCarType());
        assertFalse(sp().getAutoChoiceCoupon());

        // Home tile a4 opens the daily-rental screen. With the automatic pick off, its car type
        // stays blank.
        RizuActivity off = fromHome(R.id.home_layout_a4, RizuActivity.class);
        // A fixed wait is used because a value that never appears cannot be waited for.
        idleFor(500);
        assertEquals("", text(off, R.id.xzcx_tv));

        // A fresh settings screen, where one click turns the car-type pick back on.
        click(launch(SettingActivity.class).findViewById(R.id.ctiv_auto_choice_car_type).findViewById(R.id.rl_toggle));
        assertTrue(sp().getAutoChoiceCarType());
        RizuActivity on = fromHome(R.id.home_layout_a4, RizuActivity.class);
        // With the pick on, the cheapest type is filled in with its daily price.
        waitUntil("cheapest car", () -> text(on, R.id.xzcx_tv).equals("经济型(360元/日)"));
        pickSavedAddress(on, R.id.downaddress_layout, "河北省博物馆");
        // The confirmation intent is kept so that it can be launched twice, with and without the
        // coupon pick.
        Intent confirm = openFor(on, R.id.next_bt, SubOrderActivity.class);
        SubOrderActivity noCoupon = launch(confirm);
        idleFor(500);
        // With the coupon pick still off, the coupon field stays empty.
        assertEquals("", text(noCoupon, R.id.tv_coupon_sinnper)); // its hint: 不使用优惠券

        // The coupon switch is set straight in preferences. The next SubOrderActivity reads it
        // when it is created.
        sp().setAutoChoiceCoupon(true);
        SubOrderActivity withCoupon = launch(confirm);
        // A picked coupon is shown as an amount ending in the yuan sign.
        waitUntil("coupon picked", () -> text(withCoupon, R.id.tv_coupon_sinnper).endsWith("元"));
    }

    // about, rating, website and the update check

    @Test
    public void aboutRatesVisitsAndFindsNoUpdate() {
        // Marks an update as found, so that MainActivity has a flag to clear.
        sp().setUpdate(true); // an update found on an earlier start
        MainActivity main = main();
        // The home tab's own update check clears the flag when the backend reports no newer
        // version.
        waitUntil("the home tab's check", () -> !sp().getUpdate());
        // The flag is set again so that the About screen shows its badge.
        sp().setUpdate(true);
        showTab(main, 3);
        // The version row's value comes from the app's version name.
        assertEquals("1.0", ((TextView) more(R.id.miv_version).findViewById(R.id.tv_value)).getText().toString());
        more(R.id.miv_version).performClick();
        assertTrue(sp().getHasClickAbout());
        AboutActivity about = launch(waitForStarted(main, AboutActivity.class));
        assertEquals("V 1.0", text(about, R.id.tv_version));
        click(about, R.id.civ_rating);
        // Rating opens the market page of the app's own package.
        assertEquals("market://details?id=cn.zenbebex.android", shadowOf(about).getNextStartedActivity().getDataString());
        click(about, R.id.civ_web);
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The website opens in an outside viewer through ACTION_VIEW rather than in the app's web
        // view.
        assertTrue(web.getDataString().startsWith("http://www."));
        WebViewActivity agreement = launch(openFor(about, R.id.btn_service_agreement, WebViewActivity.class));
        assertEquals("服务协议", text(agreement, R.id.title_text));

        // The badge is a sibling of the check-update row in the same parent.
        View badge = badgeOf(about.findViewById(R.id.civ_check_update));
        assertEquals(View.VISIBLE, badge.getVisibility());
        click(about, R.id.civ_check_update);
        assertEquals("正在检查更新 请稍候", ShadowToast.getTextOfLatestToast());
        // The first toast appears at once. The second arrives once the backend answers that there
        // is no update, and the badge is then hidden.
        waitForToast("当前已是最新版本");
        assertEquals(View.GONE, badge.getVisibility());
    }

    // the service hot-lines

    @Test
    public void hotLinesDialFromHomeOrderRowAndAbout() {
        // loginAs returns the member's preferences, which are needed to book the order below.
        SharePreferenceUtil sp = loginAs("13800000001", "123456");
        // The order is booked for 180 minutes ahead so that it is listed among current orders.
        hourlyOrder(sp, 180, "中山路1号");
        MainActivity main = main();
        tap(main.findViewById(R.id.home_layout_b6));
        // The home tile dials the first hot-line.
        assertEquals("tel:031100000000", dialled(main));

        showTab(main, 1);
        // The current-orders list sits inside a pull-to-refresh wrapper in tab 1's fragment.
        ListView orders = ((PullToRefreshListView) MainActivity.mFragments[1].getView()
                .findViewById(R.id.lv_discount)).getRefreshableView();
        waitUntil("current orders", () -> orders.getAdapter() != null && rows(orders).getCount() > 0);
        // A fresh row view is built from the adapter. Its call button still works because the
        // adapter sets the listener.
        View row = rows(orders).getView(0, null, orders);
        click(row.findViewById(R.id.btn_call_custom_server));
        // An order row dials a different number from the home tile.
        assertEquals("tel:01012345678", dialled(main));

        AboutActivity about = launch(AboutActivity.class);
        click(about, R.id.civ_service);
        // The About screen has its own service number.
        assertEquals("tel:00000000000", dialled(about));
    }

    // ------------------------------------------------------------------ shared steps

    /** A row of the More tab. */
    private static View more(int id) {
        // mFragments is a static array on MainActivity. This only works after a MainActivity has
        // been shown on tab 3; otherwise getView() is null and the lookup throws.
        return MainActivity.mFragments[3].getView().findViewById(id);
    }

    /** The feedback screen as the More tab opens it for a member. */
    private static UserFeedbackActivity feedbackForm() {
        // Going through the More tab keeps the form behind the same login check a member meets.
        MainActivity main = mainOnTab(3);
        more(R.id.miv_feed_back).performClick();
        return launch(waitForStarted(main, UserFeedbackActivity.class));
    }

    private static String dialled(Activity from) {
        // Robolectric takes the intent off the started queue, so repeated calls see successive
        // intents. If nothing was started, the call returns null and getAction throws.
        Intent dial = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getDataString();
    }

    /** Text of a view in the content fragment of the service-feature screen. */
    private static String content(ServiceFeatureFragmentActivity a, int id) {
        // Null is returned while the fragment is not yet attached, which lets the waits above keep
        // polling.
        View root = content(a);
        return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View content(ServiceFeatureFragmentActivity a) {
        // The fragment container id is content_fragme, as declared in the layout.
        android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_fragme);
        return f == null ? null : f.getView();
    }

    private static String toggleTitle(Activity a, int id) {
        // Each toggle is a compound view with its own tv_title, so the row is found first.
        return ((TextView) a.findViewById(id).findViewById(R.id.tv_title)).getText().toString();
    }

    /** The "New" badge placed over the view (a BadgeView beside it in its wrapper). */
    private static View badgeOf(View target) {
        // The target must have a ViewGroup parent. The badge is found among its siblings by the
        // text "New".
        ViewGroup parent = (ViewGroup) target.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            // contentEquals compares any CharSequence, so styled text still matches.
            if (v instanceof TextView && "New".contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        // Fails the test when no badge sits beside the view.
        throw new AssertionError("no badge");
    }

    private static void click(View v) {
        v.performClick();
    }

    /** The texts of one view id in each row of the list. */
    private static List<String> texts(AbsListView list, int id) {
        List<String> all = new ArrayList<String>();
        // A ListView behind a header adapter is unwrapped so that the header rows are skipped. A
        // grid's adapter is used as it is.
        Adapter adapter = list instanceof ListView && list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                ? rows((ListView) list) : list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView builds every row, including rows that are off screen.
            View row = adapter.getView(i, null, list);
            all.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return all;
    }

    /** The list's own rows, without the pull-to-refresh header. */
    private static Adapter rows(ListView list) {
        // Throws ClassCastException when the list has no header adapter.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Every text shown in the rows of the list. */
    private static List<String> allTexts(AbsListView list) {
        List<String> all = new ArrayList<String>();
        // Unlike texts(), this keeps the whole adapter, header rows included.
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), all);
        }
        return all;
    }

    /**
     * Walks depth-first, adding a view's own text before its children's.
     */
    private static void collect(View v, List<String> into) {
        if (v instanceof TextView) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    private static List<String> list(String... items) {
        // Arrays.asList gives a fixed-size list. It still compares equal, element by element, to
        // the ArrayList that texts() returns.
        return java.util.Arrays.asList(items);
    }
}
