package cn.zenbebex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.0428);
        here.setLongitude(114.5149);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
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
            SharePreferenceUtil sp = MApplication.getInstance().getmSpUtil();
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
}
