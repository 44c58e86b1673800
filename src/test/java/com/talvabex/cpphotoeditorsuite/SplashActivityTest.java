package com.talvabex.cpphotoeditorsuite;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvabex.cpphotoeditorsuite.session.SessionManager;
import com.talvabex.cpphotoeditorsuite.ui.activity.ChangerMainActivity;
import com.talvabex.cpphotoeditorsuite.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Splash job: version, launcher ad panel with countdown, and the hand-over to the home
 * screen by Skip, by the end of the countdown, or at once when ad-free.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    @After
    public void adsOn() {
        SessionManager.getInstance().setIsPurchaseAdFree(false);
    }

    /** Job: launcher intent → version and splash, ad panel with countdown after 2 s, Skip → home. */
    @Test
    public void launcherShowsAdPanelThenSkipOpensHome() {
        Activity splash = launch();
        assertEquals("1.0.1", text(splash, R.id.appVersion));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashView).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.launcherAdView).getVisibility());

        idle(2000);
        assertEquals(View.GONE, splash.findViewById(R.id.splashView).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.launcherAdView).getVisibility());
        // Whole seconds left, truncated: 9 just after the start, 3 fewer after 3 s.
        int first = Integer.parseInt(text(splash, R.id.countDown));
        assertTrue(first == 9 || first == 10);
        idle(3000);
        assertEquals(String.valueOf(first - 3), text(splash, R.id.countDown));
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash.findViewById(R.id.btnSkipAd).performClick();
        assertHome(splash);
        // The cancelled countdown must not open the home screen a second time.
        idle(11000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Other routes: the 10 s countdown running out hands over by itself; ad-free goes straight
     * home after 2 s, with no native ad requested and no ad panel.
     */
    @Test
    public void countdownEndAndAdFreeOpenHome() {
        Activity splash = launch();
        idle(2000 + 9900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals("0", text(splash, R.id.countDown));
        assertHome(splash);

        SessionManager.getInstance().setIsPurchaseAdFree(true);
        splash = launch();
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.adContainer)).getChildCount());
        idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(View.GONE, splash.findViewById(R.id.launcherAdView).getVisibility());
        assertHome(splash);
    }

    /** Leaving by Back, on the splash or during the countdown, opens nothing later. */
    @Test
    public void backOnSplashOrAdPanelOpensNothingLater() {
        for (long before : new long[]{1000, 3000}) {
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
            idle(before);
            controller.get().onBackPressed();
            assertTrue(controller.get().isFinishing());
            controller.pause().stop().destroy();
            idle(13000);
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        }
    }

    private static Activity launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private static void assertHome(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ChangerMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
