/*
 * Starts LogoActivity and follows it to MainActivity under both settings of the first-run flag in
 * shared preferences. With the flag cleared, the splash saves the next splash image to load.png,
 * records a load version and then starts MainActivity; with the flag left at its default, a
 * four-page intro is shown and its start button leads on and clears the flag.
 */
package cn.zenbebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;

import org.junit.Test;

import cn.zenbebex.android.util.SharePreferenceUtil;

/** The app starts from its launcher: splash (and its next image) or the first-run intro, then the main screen. */
public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensMainScreen() {
        SharePreferenceUtil sp = sp();
        sp.setFirst(false);
        LogoActivity logo = launch(LogoActivity.class);
        File next = logo.getFileStreamPath("load.png");
        waitUntil("next splash image", () -> sp.getLoadVersion() > 0 && next.length() > 0);
        // Lets 1.5 s pass so the splash delay can run out.
        idleFor(1500);
        Intent main = waitForStarted(logo, MainActivity.class);
        launch(main);
        waitUntil("home tab", () -> MainActivity.mFragments[0].isVisible());
        assertTrue(logo.isFinishing());
    }

    @Test
    public void firstRunShowsTheIntroThenTheMainScreen() {
        LogoActivity logo = launch(LogoActivity.class);
        ViewPager pager = logo.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        idleFor(500);
        // Only the last page shows its start button, and child order need not follow page order,
        // so the loop clicks whichever child has it visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.intro_start);
            if (start.getVisibility() == View.VISIBLE) start.performClick();
        }
        waitForStarted(logo, MainActivity.class);
        assertTrue(logo.isFinishing());
        assertTrue(!sp().getFirst());
    }
}
