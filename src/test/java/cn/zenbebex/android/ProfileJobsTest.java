/*
 * Drives the profile, avatar, password, ride-preference and passenger screens under Robolectric
 * and checks both the UI and the backend's store afterwards. Most tests make their own account
 * with newUser, log in as it, walk from the main screen's tab into a screen with openFor and
 * launch, type and click, then wait for a toast and read the changed records. Robolectric does not
 * pass a child activity's result back on its own, so the tests hand it over with receiveResult or
 * giveBack. The nested providers, registered with setupContentProvider, answer the gallery and
 * contacts queries with fixed rows.
 */
package cn.zenbebex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import cn.zenbebex.android.activity.PassengerManageActivity;
import cn.zenbebex.android.activity.myinfo.AccountSafeActivity;
import cn.zenbebex.android.activity.myinfo.ChangeLoginPasswordActivity;
import cn.zenbebex.android.activity.myinfo.ChangePayPasswordActivity;
import cn.zenbebex.android.activity.myinfo.ChangePersonInfoActivity;
import cn.zenbebex.android.activity.myinfo.ChoicePassengerActivity;
import cn.zenbebex.android.activity.myinfo.ForgetPwdActivity;
import cn.zenbebex.android.activity.myinfo.ManagePasswdActivity;
import cn.zenbebex.android.activity.myinfo.MyPassengerActivity;
import cn.zenbebex.android.activity.order.MyLikeActivity;
import server.Store;

/** Profile, avatar, login and pay passwords, ride preferences, passengers. */
public class ProfileJobsTest extends AppTestCase {

    // profile

    @Test
    public void editProfileAndChangePhone() {
        // The later checks read u itself, so they depend on the backend changing this same object
        // in the users table.
        JsonObject u = newUser();
        ChangePersonInfoActivity info = openPersonInfo(u);
        String newTel = freeTel();
        Intent change = openFor(info, R.id.rl_phone_num, ForgetPwdActivity.class);
        assertEquals("2", change.getStringExtra("flag"));
        ForgetPwdActivity phone = launch(change);
        type(phone, R.id.tel_et, newTel);
        click(phone, R.id.next_bt);
        // Next sends a code to the new number and closes the screen, so isFinishing turning true
        // marks that step as done.
        waitUntil("code sent", phone::isFinishing);
        // Without handing the result to info, the new number would not reach tv_phone_num and the
        // check-code row would stay hidden.
        shadowOf(info).receiveResult(change, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        assertEquals(newTel, text(info, R.id.tv_phone_num));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_check_code).getVisibility());
        // The check code is the last SMS the backend recorded for the new number.
        type(info, R.id.et_check_code, backend.store.lastSms(newTel));
        type(info, R.id.cet_name, "王五");
        type(info, R.id.cet_nickname, "小王");
        click(info, R.id.tv_sex);
        // Picks the popup's first item, which the next check shows to be 男.
        ShadowListPopupWindow.getLatestListPopupWindow().getListView().performItemClick(null, 0, 0);
        assertEquals("男", text(info, R.id.tv_sex));
        type(info, R.id.cet_mail, "wang@example.com");
        click(info, R.id.btn_change_person_info);
        waitForToast("保存成功");
        assertTrue(info.isFinishing());
        assertEquals(newTel, Store.str(u, "tel"));
        assertEquals("王五", Store.str(u, "realname"));
        assertEquals("小王", Store.str(u, "username"));
        // 男 is saved as "1"; openPersonInfo found this account showing 女 before the edit.
        assertEquals("1", Store.str(u, "sex"));
        assertEquals("wang@example.com", Store.str(u, "email"));
        assertEquals(newTel, sp().getTel());
    }

    @Test
    public void takenPhoneAndBadEmailAreRefused() {
        JsonObject u = newUser();
        ChangePersonInfoActivity info = openPersonInfo(u);
        ForgetPwdActivity phone = launch(openFor(info, R.id.rl_phone_num, ForgetPwdActivity.class));
        // This number is already registered in the store, so the request is refused and the phone
        // screen stays open.
        type(phone, R.id.tel_et, "13800000001");
        click(phone, R.id.next_bt);
        waitForToast("该手机号已注册");
        assertFalse(phone.isFinishing());
        type(info, R.id.cet_mail, "wang@example");
        click(info, R.id.btn_change_person_info);
        // The email check runs before any request: the toast is read at once with no wait, and the
        // email keeps the empty value newUser gave it.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        assertEquals("", Store.str(u, "email"));
    }

    // avatar

    @Test
    public void uploadAvatarFromGallery() throws Exception {
        JsonObject u = newUser();
        loginAs(Store.str(u, "tel"), "123456");
        // The picked URI is read through this provider, which answers with a file path row.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        AccountSafeActivity safe = fromMyInfo(R.id.rl_my_info, AccountSafeActivity.class);
        click(safe, R.id.rl_img_head);
        // pressOk accepts the dialog the tap opens; the picker intent is the next activity started
        // for a result.
        pressOk();
        Intent pick = shadowOf(safe).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(safe).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // A returned pick leads straight to a crop request.
        Intent crop = shadowOf(safe).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // outputX 250 matches the 250 by 250 bitmap handed back as the crop result below.
        assertEquals(250, crop.getIntExtra("outputX", 0));
        Bitmap square = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        shadowOf(safe).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square));
        waitForToast("头像上传成功");
        String url = Store.str(u, "img");
        assertTrue(url.endsWith(".jpg"));
        assertEquals(url, sp().getHeadImg());
        // The file is looked up by the URL's path, and fetch then downloads the same URL to
        // compare the bytes.
        byte[] stored = backend.store.file(new URL(url).getPath());
        assertTrue(stored.length > 0);
        assertArrayEquals(stored, fetch(url));
    }

    @Test
    public void uploadAvatarPickedFromAnotherPhotoApp() throws Exception {
        JsonObject u = newUser();
        loginAs(Store.str(u, "tel"), "123456");
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // This provider gives a display name and no file path, so the crop has to work from the
        // URI itself, as the check on getDataString shows.
        Robolectric.setupContentProvider(PhotoApp.class, "com.example.photos");
        AccountSafeActivity safe = fromMyInfo(R.id.rl_my_info, AccountSafeActivity.class);
        click(safe, R.id.rl_img_head);
        pressOk();
        Intent pick = shadowOf(safe).getNextStartedActivityForResult().intent;
        shadowOf(safe).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.photos/picked/1")));
        Intent crop = shadowOf(safe).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://com.example.photos/picked/1", crop.getDataString());
        Bitmap square = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        shadowOf(safe).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square));
        waitForToast("头像上传成功");
        assertEquals(Store.str(u, "img"), sp().getHeadImg());
    }

    // login password

    @Test
    public void changeLoginPassword() {
        JsonObject u = newUser();
        ChangeLoginPasswordActivity change = openPasswords(u, R.id.civ_change_login_passwd,
                ChangeLoginPasswordActivity.class);
        assertEquals(Store.str(u, "tel"), text(change, R.id.tv_phone_num));
        // 123456 is the login password newUser copies from the seed account.
        fillPasswords(change, "123456", "abc12345", "abc12345");
        waitForToast("密码修改成功");
        assertTrue(change.isFinishing());
        // Logging in with the new password must give resultcode 0; -1 is the default if the field
        // is missing.
        assertEquals(0, call("/UserService.asmx/Login?mobile=" + Store.str(u, "tel") + "&pwd=abc12345")
                .optInt("resultcode", -1));
    }

    @Test
    public void loginPasswordRulesAndWrongOldPassword() {
        JsonObject u = newUser();
        ChangeLoginPasswordActivity change = openPasswords(u, R.id.civ_change_login_passwd,
                ChangeLoginPasswordActivity.class);
        // abc12 has 5 characters and is refused on the device; abc123 passes the length check and
        // fails on the mismatch.
        fillPasswords(change, "123456", "abc12", "abc12");
        assertEquals("新密码太短", ShadowToast.getTextOfLatestToast());
        fillPasswords(change, "123456", "abc123", "abc124");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // A wrong old password is only caught by the backend, so the screen stays open and pwd
        // keeps 123456.
        fillPasswords(change, "654321", "abc123", "abc123");
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());
        assertEquals("123456", Store.str(u, "pwd"));
    }

    // pay password

    @Test
    public void changePayPassword() {
        JsonObject u = newUser();
        ChangePayPasswordActivity change = openPasswords(u, R.id.civ_change_pay_passwd,
                ChangePayPasswordActivity.class);
        // 666666 is the pay password copied from the seed account; the 7-digit new one is refused
        // as too long, the 6-digit 135790 below is accepted.
        fillPasswords(change, "666666", "1234567", "1234567");
        assertEquals("新密码太长", ShadowToast.getTextOfLatestToast());
        // Clearing the log lets the next check look only at the requests of the accepted change.
        backend.accessLog.clear();
        fillPasswords(change, "666666", "135790", "135790");
        waitForToast("支付密码修改成功");
        // No logged request URL may carry Password=.
        assertNoUrlHolds("Password=");
        assertTrue(change.isFinishing());
        assertEquals("135790", Store.str(u, "paypwd"));
    }

    @Test
    public void resetPayPasswordBySms() {
        JsonObject u = newUser();
        String tel = Store.str(u, "tel");
        loginAs(tel, "123456");
        ManagePasswdActivity manage = openManagePasswd();
        click(manage, R.id.civ_find_pay_passwd);
        pressOk();
        // The toast masks the number as its first three digits, four stars, then the part from
        // index 7: 13900003456 shows as 139****3456.
        waitForToast("支付密码已发送至" + tel.substring(0, 3) + "****" + tel.substring(7));
        // The pay password is reset to the code sent by SMS.
        assertEquals(backend.store.lastSms(tel), Store.str(u, "paypwd"));
    }

    // ride preferences

    @Test
    public void setRidePreferences() throws Exception {
        JsonObject u = newUser();
        // The session key lets the test query UserHobbyGet itself.
        String key = loginAs(Store.str(u, "tel"), "123456").getkey();
        AccountSafeActivity safe = fromMyInfo(R.id.rl_my_info, AccountSafeActivity.class);
        MyLikeActivity like = launch(openFor(safe, R.id.civ_my_like, MyLikeActivity.class));
        click(like, R.id.button2);
        // Each tap saves at once, as a comma list of hobby ids.
        waitUntil("hobby 2 saved", () -> "2".equals(hobbies(u)));
        click(like, R.id.button5);
        // The newest choice comes first: 5 then 2.
        waitUntil("hobbies 5 and 2 saved", () -> "5,2".equals(hobbies(u)));
        click(like, R.id.button2);
        // Tapping a chosen hobby again removes it from the list.
        waitUntil("hobby 2 cleared", () -> "5".equals(hobbies(u)));
        JSONObject saved = call("/UserService.asmx/UserHobbyGet?userId=" + Store.str(u, "userid") + "&key=" + key);
        assertEquals(text(like, R.id.button5), saved.getJSONArray("data").getJSONObject(0).getString("Name"));
        // A second screen opened afresh must show the saved choice: image5 visible, image2 gone.
        MyLikeActivity again = launch(new Intent(safe, MyLikeActivity.class));
        waitUntil("saved choice shown", () -> again.findViewById(R.id.image5).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.image2).getVisibility());
    }

    // passengers

    /** The contacts search passes over a number saved without a name. */
    @Test
    public void searchContactsWithAnUnnamedNumber() {
        // The second contact row comes back with a null name.
        Robolectric.setupContentProvider(UnnamedContacts.class, ContactsContract.AUTHORITY);
        ChoicePassengerActivity contacts = launch(ChoicePassengerActivity.class);
        ListView lv = contacts.findViewById(R.id.lv_passenger);
        // Both rows are listed, the nameless one too.
        waitUntil("contacts listed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        type(contacts, R.id.cet_key, "wang");
        // Filtering by wang keeps only 王芳 and passes over the null name without failing.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("王芳", text(lv.getAdapter().getView(0, null, lv), R.id.name_tv));
    }

    @Test
    public void addPassengerFromContacts() {
        JsonObject u = newUser();
        loginAs(Store.str(u, "tel"), "123456");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MyPassengerActivity list = fromMyInfo(R.id.rl_cyccr, MyPassengerActivity.class);
        waitUntil("empty list", () -> list.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        Intent add = openFor(list, R.id.right_btn, PassengerManageActivity.class);
        // Flag 0 opens the screen for adding; editing passes 1, as editAndSwipeDeletePassenger
        // checks.
        assertEquals("0", add.getStringExtra("flag"));
        PassengerManageActivity manage = launch(add);
        assertEquals(2, ((ListView) manage.findViewById(R.id.lv_passenger)).getAdapter().getCount());
        Intent choose = openFor(manage, R.id.btn_choice_contacts, ChoicePassengerActivity.class);
        ChoicePassengerActivity contacts = launch(choose);
        ListView lv = contacts.findViewById(R.id.lv_passenger);
        waitUntil("contacts listed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        type(contacts, R.id.cet_key, "wang");
        assertEquals(1, lv.getAdapter().getCount());
        // Picks the one row left after filtering, 王芳.
        lv.performItemClick(null, 0, 0);
        giveBack(manage, choose, contacts);
        // +86 139-1234-5678 from the contact becomes 13912345678: the country code, spaces and
        // dashes are dropped.
        assertEquals("13912345678", text(manage, R.id.et_phone));
        click(manage, R.id.right_btn);
        waitForToast("添加成功");
        // Handing back the result makes the list reload and show the new passenger.
        shadowOf(list).receiveResult(add, shadowOf(manage).getResultCode(), null);
        ListView rows = list.findViewById(R.id.lv_passenger);
        waitUntil("passenger listed", () -> rows.getAdapter().getCount() == 1);
        JsonObject p = backend.store.find("passengers", "userid", Store.str(u, "userid"));
        assertEquals("王芳", Store.str(p, "ContactName"));
        assertEquals("13912345678", Store.str(p, "TelePhone"));
    }

    @Test
    public void editAndSwipeDeletePassenger() {
        JsonObject u = newUser();
        loginAs(Store.str(u, "tel"), "123456");
        // The passenger is written straight into the store, so the list has one row without going
        // through the add screen.
        JsonObject p = new JsonObject();
        p.addProperty("Id", backend.store.newId());
        p.addProperty("userid", Store.str(u, "userid"));
        p.addProperty("ContactName", "赵六");
        p.addProperty("TelePhone", "13700000006");
        backend.store.table("passengers").add(p);
        MyPassengerActivity list = fromMyInfo(R.id.rl_cyccr, MyPassengerActivity.class);
        SwipeMenuListView rows = list.findViewById(R.id.lv_passenger);
        waitUntil("passenger listed", () -> rows.getAdapter().getCount() == 1);
        // Tapping a row opens the manage screen with flag 1 and the row's data filled in.
        rows.performItemClick(null, 0, 0);
        Intent edit = waitForStarted(list, PassengerManageActivity.class);
        assertEquals("1", edit.getStringExtra("flag"));
        PassengerManageActivity manage = launch(edit);
        assertEquals("赵六", text(manage, R.id.et_name));
        type(manage, R.id.et_phone, "");
        click(manage, R.id.right_btn);
        // An empty phone is refused on the device, so the toast is read at once.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // 10 digits are refused as an invalid number; the 11-digit number next is accepted.
        type(manage, R.id.et_phone, "1370000000");
        click(manage, R.id.right_btn);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(manage, R.id.et_phone, "13700000007");
        click(manage, R.id.right_btn);
        waitForToast("修改成功");
        // p is the object in the passengers table, so the edit shows up in it directly.
        assertEquals("13700000007", Store.str(p, "TelePhone"));
        shadowOf(list).receiveResult(edit, shadowOf(manage).getResultCode(), null);
        waitUntil("edited row shown", () -> ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.tel_tv)).getText().toString().equals("13700000007"));
        // Row 0's first swipe-menu item deletes, and pressOk confirms the dialog it opens.
        assertTrue(rows.performMenuItemClick(0, 0));
        pressOk();
        waitForToast("删除成功");
        waitUntil("list empty", () -> rows.getAdapter().getCount() == 0);
        assertNull(backend.store.find("passengers", "Id", Store.str(p, "Id")));
    }

    // shared steps

    /** A fresh account like the second seed user, so each test changes its own data. */
    private static JsonObject newUser() {
        // Copying the second seed user keeps its passwords and other fields while leaving the seed
        // record untouched.
        JsonObject u = Store.copy(backend.store.userByTel("13800000002"));
        u.addProperty("userid", backend.store.newId());
        u.addProperty("tel", freeTel());
        // An empty email is what takenPhoneAndBadEmailAreRefused expects to find unchanged.
        u.addProperty("email", "");
        backend.store.table("users").add(u);
        return u;
    }

    private static String freeTel() {
        // Uses the last four digits of a new id, zero-padded: id 123456 gives 3456 and
        // 13900003456; newId must be numeric or parseInt throws, and ids 10000 apart give the same
        // number.
        return "1390000" + String.format("%04d", Integer.parseInt(backend.store.newId()) % 10000);
    }

    /** Opens MainActivity, shows the "我的" tab and taps one of its rows. */
    private static <T extends Activity> T fromMyInfo(int row, Class<T> target) {
        // Tab 2 is the 我的 tab.
        MainActivity main = mainOnTab(2);
        return launch(openFor(main, row, target));
    }

    private static ChangePersonInfoActivity openPersonInfo(JsonObject u) {
        loginAs(Store.str(u, "tel"), "123456");
        AccountSafeActivity safe = fromMyInfo(R.id.rl_my_info, AccountSafeActivity.class);
        ChangePersonInfoActivity info = launch(openFor(safe, R.id.civ_account_detail, ChangePersonInfoActivity.class));
        // Waiting for the phone field to show the user's number makes sure the profile has loaded
        // before the fields are read.
        waitUntil("user info", () -> text(info, R.id.tv_phone_num).equals(Store.str(u, "tel")));
        assertEquals(Store.str(u, "realname"), text(info, R.id.cet_name));
        // The seed account shows 女.
        assertEquals("女", text(info, R.id.tv_sex));
        return info;
    }

    private static ManagePasswdActivity openManagePasswd() {
        AccountSafeActivity safe = fromMyInfo(R.id.rl_my_info, AccountSafeActivity.class);
        click(safe, R.id.civ_manage_passwd);
        // The screen may start only after some work, so the test waits for the intent instead of
        // taking it at once.
        return launch(waitForStarted(safe, ManagePasswdActivity.class));
    }

    private static <T extends Activity> T openPasswords(JsonObject u, int row, Class<T> target) {
        loginAs(Store.str(u, "tel"), "123456");
        ManagePasswdActivity manage = openManagePasswd();
        click(manage, row);
        return launch(waitForStarted(manage, target));
    }

    /**
     * Both password screens use these view ids, so one helper fills either.
     */
    private static void fillPasswords(Activity a, String old, String pwd, String confirm) {
        type(a, R.id.et_orginal_passwd, old);
        type(a, R.id.et_new_passwd, pwd);
        type(a, R.id.et_confir_passwd, confirm);
        click(a, R.id.btn_reset_passwd);
    }

    private static String hobbies(JsonObject u) {
        JsonObject h = backend.store.find("hobbies", "userid", Store.str(u, "userid"));
        // null when the user has no hobbies row yet.
        return h == null ? null : Store.str(h, "hobbyIds");
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url)
                .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The phone's gallery: one picture. */
    public static class Gallery extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same single DATA row with a file path, whatever the URI.
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
            c.addRow(new Object[] { "/storage/emulated/0/DCIM/Camera/IMG_0001.jpg" });
            return c;
        }
    }

    /** Another photo app: its pictures have a name but no file path. */
    public static class PhotoApp extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only a display name is offered, no DATA column with a path.
            MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
            c.addRow(new Object[] { "IMG_0002.jpg" });
            return c;
        }
    }

    /** The phone's contacts: a named one, and a number saved without a name. */
    public static class UnnamedContacts extends Contacts {
        {
            // The initializer runs before any query, so the second row gets a null name.
            secondName = null;
        }
    }

    /** The phone's contacts: two numbers, one written with a country code and dashes. */
    public static class Contacts extends QueryOnlyProvider {
        /**
         * Name of the second row; subclasses may replace it.
         */
        String secondName = "陈晨";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts._ID });
            // The first number has a country code, spaces and dashes, which the app strips to 11
            // digits.
            c.addRow(new Object[] { "王芳", "+86 139-1234-5678", 0, 1, 1 });
            c.addRow(new Object[] { secondName, "13688889999", 0, 2, 2 });
            return c;
        }
    }
}
