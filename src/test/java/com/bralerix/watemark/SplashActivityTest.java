/*
 * Robolectric tests of the splash screen's timing. A paid user (pay_result stored) reaches
 * MainActivity after about two seconds, and leaving with back cancels that pending start. An
 * unpaid user first sees an ad view in splash_container and reaches home within three seconds, and
 * an unpaid user returning from the background is sent home on resume. Each test moves the main
 * looper's clock explicitly, so delays are checked against virtual time.
 */
package com.bralerix.watemark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.bralerix.watemark.activity.SplashActivity;
import com.bralerix.watemark.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private void assertWentHome(SplashActivity splash) {
        // Both the started screen and the finishing splash are checked, so a splash that stays
        // behind home fails.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void paidUserGoesHomeAfterTwoSeconds() {
        PreferenceHelper.put(RuntimeEnvironment.getApplication(), "water_data", "pay_result", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // At 1.9 s nothing has started, while 0.2 s more (2.1 s in all) must have started
        // MainActivity, which pins the delay between the two.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertWentHome(splash);
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() {
        PreferenceHelper.put(RuntimeEnvironment.getApplication(), "water_data", "pay_result", true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        // The splash is destroyed before the clock moves, and no screen may open in the three
        // seconds after.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void unpaidUserSeesTheSplashAdThenGoesHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout container = splash.findViewById(R.id.splash_container);
        // The ad view is the container's one child, and home must not open before the ad's time
        // runs out.
        assertEquals(1, container.getChildCount());
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertWentHome(splash);
    }

    @Test
    public void unpaidUserBackFromBackgroundGoesHome() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
        app.processName = RuntimeEnvironment.getApplication().getApplicationInfo().processName;
        // Listing the app's own process as cached makes the system report it as not in the
        // foreground while the splash comes back.
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(app));
        // The full stop-and-restart cycle ends in onResume, where the splash is expected to go
        // home directly.
        controller.pause().stop().restart().start().resume();
        assertWentHome(controller.get());
    }
}
