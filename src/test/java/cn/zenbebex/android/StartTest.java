package cn.zenbebex.android;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import cn.zenbebex.android.app.MApplication;

/** J1: the app starts from its launcher, shows the splash and opens the main screen. */
public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensMainScreen() {
        MApplication.getInstance().getmSpUtil().setFirst(false);
        LogoActivity logo = launch(LogoActivity.class);
        idleFor(1500);
        Intent main = waitForStarted(logo, MainActivity.class);
        MainActivity activity = launch(main);
        waitUntil("home tab", () -> MainActivity.mFragments[0].isVisible());
        assertTrue(logo.isFinishing());
    }
}
