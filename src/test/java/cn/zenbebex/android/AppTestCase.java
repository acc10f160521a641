package cn.zenbebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.activity.zuche.SelectAddressActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.service.LocationService;
import cn.zenbebex.android.util.SharePreferenceUtil;
import server.Backend;

/**
 * Base of the app's tests: the backend stand-in runs in-process (or at -Dbackend.port), and the
 * app reaches it through the http.proxyHost/http.proxyPort setting that HttpUtil hands on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static Backend backend;
    protected static int port;

    @BeforeClass
    public static void startBackend() throws Exception {
        String given = System.getProperty("backend.port");
        if (given != null) {
            port = Integer.parseInt(given);
        } else {
            backend = Backend.start(0);
            port = backend.port();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) backend.stop();
        backend = null;
    }

    /**
     * The device side: Robolectric binds services only to what a test hands it, and the phone's
     * last known position is in 石家庄 (the app's default city).
     */
    @Before
    public void deviceSide() {
        Application app = RuntimeEnvironment.getApplication();
        LocationService service = Robolectric.setupService(LocationService.class);
        Intent bind = new Intent(app, LocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.onBind(bind));
        locateAt(38.0428, 114.5149);
    }

    /** Sets the phone's last known position. */
    protected static void locateAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Screens whose windows are closed after the test (see closedAfterTest). */
    private static final List<Activity> toClose = new ArrayList<Activity>();

    /**
     * Has the screen's window closed after the test. The SMS-code screens (registration, new password) count down
     * for a minute on a timer thread of their own, which outlives the test: a tick that lays their window out again
     * while Robolectric sets up a later test fails that test.
     */
    protected static <T extends Activity> T closedAfterTest(T screen) {
        toClose.add(screen);
        return screen;
    }

    @After
    public void closeScreens() {
        for (Activity screen : toClose) {
            View decor = screen.getWindow().getDecorView();
            if (decor.isAttachedToWindow()) {
                screen.getWindowManager().removeViewImmediate(decor);
            }
        }
        toClose.clear();
    }

    /** Runs the main looper until the condition holds (loopj posts its callbacks there). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the main looper's clock run on, for the screens' delayed posts. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Waits for a toast with the given text. */
    protected static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent waitForStarted(Activity from, Class<?> target) {
        Intent[] found = new Intent[1];
        waitUntil("start of " + target.getSimpleName(), () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && (i.getComponent() == null
                    || !i.getComponent().getClassName().equals(target.getName()))) {
                i = shadowOf(from).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        return found[0];
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        assertNotNull(intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A field of the screen that a reply sets without showing it (the app's package-private state). */
    protected static <T> T field(Object screen, String name) {
        return ReflectionHelpers.getField(screen, name);
    }

    /** Calls the stand-in directly, as the operator or another party would. */
    protected static JSONObject call(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://s.carservice.example" + pathAndQuery)
                    .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                 Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(s.hasNext() ? s.next() : "{}");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in through the stand-in and keeps the session as the app's login screen does. */
    protected static SharePreferenceUtil loginAs(String tel, String pwd) {
        try {
            JSONObject o = call("/UserService.asmx/Login?mobile=" + tel + "&pwd=" + pwd + "&devicetype=3");
            SharePreferenceUtil sp = sp();
            sp.setLogin(true);
            sp.setFirst(false);
            sp.setTel(o.getString("tel"));
            sp.setRealname(o.optString("realname"));
            sp.setUserid(o.getString("userid"));
            sp.setUsername(o.optString("username"));
            sp.setKey(o.getString("verifycode"));
            return sp;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Fails when a URL in the stand-in's access log holds the text: servers and proxies log URLs. */
    protected static void assertNoUrlHolds(String text) {
        synchronized (backend.accessLog) {
            for (String line : backend.accessLog) assertFalse(line, line.contains(text));
        }
    }

    /** The app's saved settings and session. */
    protected static SharePreferenceUtil sp() {
        return MApplication.getInstance().getmSpUtil();
    }

    // ---------------------------------------------------------------- the app's screens

    /** Opens the main screen (past the first-run intro) and waits for its home tab. */
    protected static MainActivity main() {
        sp().setFirst(false);
        MainActivity main = launch(MainActivity.class);
        waitUntil("home tab", () -> MainActivity.mFragments[0].isVisible());
        return main;
    }

    /** Taps the tab of the main screen's indicator and waits until it shows. */
    protected static void showTab(MainActivity main, int which) {
        ((ViewGroup) main.findViewById(R.id.main_indicator)).getChildAt(which).performClick();
        waitUntil("tab " + which, () -> MainActivity.mFragments[which].isVisible());
    }

    /** Opens the main screen on one of its tabs (0 home, 1 orders, 2 my, 3 more). */
    protected static MainActivity mainOnTab(int which) {
        MainActivity main = main();
        showTab(main, which);
        return main;
    }

    /** Taps a tile of the home tab and opens the screen it starts. */
    protected static <T extends Activity> T fromHome(int tile, Class<T> screen) {
        MainActivity main = main();
        tap(main.findViewById(tile));
        return launch(waitForStarted(main, screen));
    }

    /** A finger down and up on the view, as the home tiles (HomeLinearlayout) take it. */
    protected static void tap(View v) {
        assertNotNull(v);
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Clicks the view and returns the intent of the screen it starts. */
    protected static Intent openFor(Activity from, int id, Class<? extends Activity> target) {
        click(from, id);
        return waitForStarted(from, target);
    }

    /** Hands the finished screen's result to the screen that started it. */
    protected static void giveBack(Activity to, Intent request, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Logs in on the login screen that the intent opens and waits until it closes; returns that screen. */
    protected static LoginAcActivity logInOn(Intent gate, String tel, String pwd) {
        LoginAcActivity login = launch(gate);
        type(login, R.id.l_tel_et, tel);
        type(login, R.id.l_pwd_et, pwd);
        click(login, R.id.btnlogin);
        waitUntil("login closes", login::isFinishing);
        return login;
    }

    /** Opens the address screen from the form's row, picks the saved address of that name and hands it back. */
    protected static void pickSavedAddress(Activity form, int row, String name) {
        Intent started = openFor(form, row, SelectAddressActivity.class);
        SelectAddressActivity address = launch(started);
        ListView list = address.findViewById(R.id.list_search);
        waitUntil("saved addresses", () -> list.getAdapter() != null
                && list.getAdapter().getClass().getSimpleName().equals("UserAddressAdapter")
                && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View shown = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) shown.findViewById(R.id.title)).getText())) {
                list.performItemClick(null, i, i);
            }
        }
        giveBack(form, started, address);
    }

    /** The text of a view inside a row, dialog part or other view. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The list with the id; of a pull-to-refresh list, the ListView inside. */
    protected static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /** The data rows of a list, past its header and footer views (0 before it has an adapter). */
    protected static int dataRows(ListView lv) {
        return lv.getAdapter() == null ? 0
                : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    // ---------------------------------------------------------------- dialogs

    /** Clicks the dialog's view with the id. */
    protected static void click(Dialog d, int id) {
        View v = d.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    /** Presses OK on the dialog now showing. */
    protected static void pressOk() {
        click(ShadowDialog.getLatestDialog(), R.id.ok_bt);
    }

    /** Turns a wheel of the picker dialog to the row. */
    protected static void pickWheel(Dialog d, int wheel, int index) {
        ((WheelView) d.findViewById(wheel)).setCurrentItem(index);
    }

    /** Waits for the one-wheel picker (coupons, vouchers, invoice titles), turns it to the row and confirms. */
    protected static void pickInWheel(int index) {
        waitUntil("picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.invoice) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        pickWheel(d, R.id.invoice, index);
        click(d, R.id.ok_bt);
    }

    /** Types the password into the pay-password dialog now showing and presses OK. */
    protected static void enterPayPassword(String pwd) {
        enterPayPassword(ShadowDialog.getLatestDialog(), pwd);
    }

    /** Types the password into this pay-password dialog and presses OK. */
    protected static void enterPayPassword(Dialog d, String pwd) {
        ((TextView) d.findViewById(R.id.password_et)).setText(pwd);
        click(d, R.id.ok_bt);
    }

    // ---------------------------------------------------------------- the stand-in, called as the app or the operator

    /** The code the stand-in "sent" to the phone. */
    protected static String sms(String tel) {
        return call("/op/sms?tel=" + tel).optString("code");
    }

    /** The value URL-encoded, as loopj sends it. */
    protected static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A query string of name/value pairs, the values encoded. */
    protected static String query(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(enc(kv[i + 1]));
        }
        return sb.toString();
    }

    /** The time that many minutes from now, as the booking forms send it. */
    protected static String minutesFromNow(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /** Submits an order for the member as SubOrderActivity does, with the form's parameters; returns its id. */
    protected static String subOrder(SharePreferenceUtil sp, String... params) {
        JSONObject o = call("/RentCarInfo.asmx/SubOrder?" + query("userid", sp.getUserid(), "verifycode", sp.getkey())
                + "&" + query(params));
        assertEquals(o.toString(), 0, o.optInt("resultcode", -1));
        return o.optJSONObject("data").optString("orderid");
    }

    /** Books an hourly car in 石家庄 as SubOrderActivity sends it, from the start address; returns its id. */
    protected static String hourlyOrder(SharePreferenceUtil sp, int minutesAhead, String startDetail) {
        return subOrder(sp, "airporoID", "", "rentcarID", "7", "flightNo", "", "departureCityID", "130101",
                "startDetail", startDetail, "departureTime", minutesFromNow(minutesAhead),
                "mapposition", "114.4826,38.0112", "targetCityID", "130101", "arriveAdress", "石家庄正定机场",
                "endposition", "114.6973,38.2802", "passangerName", "张三", "passangerTel", sp.getTel(),
                "passangerNum", "1", "couponID", "", "vouchersID", "", "invoiceID", "", "SMSReceiver", "0",
                "remarks", "", "useHour", "", "ticketNum", "");
    }

    /** Pays the order from the balance with the seed pay password, as OrderSuccessActivity does. */
    protected static void payOrder(SharePreferenceUtil sp, String orderid) {
        JSONObject paid = call("/OrderInfo.asmx/PaybyCashPwd?" + query("userid", sp.getUserid(),
                "verifycode", sp.getkey(), "orderid", orderid, "paypwd", "666666"));
        assertEquals(paid.toString(), 0, paid.optInt("resultcode", -1));
    }

    /** The operator moves the order to the state, as dispatch would (the state may carry more: owe&fee=20). */
    protected static JSONObject operate(String orderid, String state) {
        return call("/op/order?orderid=" + orderid + "&state=" + state);
    }

    /** Moves the order through the states, each of which the operator route must take. */
    protected static void moveOrder(String orderid, String... states) {
        for (String state : states) {
            JSONObject moved = operate(orderid, state);
            assertEquals(moved.toString(), 0, moved.optInt("resultcode", -1));
        }
    }

    /** The stand-in's row of the order. */
    protected static JsonObject stored(String orderid) {
        return backend.store.find("orders", "orderid", orderid);
    }

    /** A provider of the phone's data that only answers queries (contacts, gallery). */
    public abstract static class QueryOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
