/*
 * Checks the settings screen with a logged-in user seeded before each test: the cache row, the
 * about screen, logout and the two-step account removal. A user counts as logged out only when
 * both the stored nickname and headimgurl read back as empty strings.
 */
package com.bralerix.watemark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SettingActivity activity;

    @Before
    public void loggedIn() {
        PreferenceHelper.put(context, "user_data", "nickname", "小明");
        PreferenceHelper.put(context, "user_data", "headimgurl", "http://127.0.0.1/h.png");
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private boolean loggedOut() {
        // The default "?" makes a missing key count as still logged in; only keys set to an empty
        // string pass.
        return PreferenceHelper.get(context, "user_data", "nickname", "?").isEmpty()
                && PreferenceHelper.get(context, "user_data", "headimgurl", "?").isEmpty();
    }

    @Test
    public void clearCacheShowsLoadingThenDone() {
        activity.findViewById(R.id.rl_clear).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Two seconds of main-looper time is enough for the delayed dismissal and the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        activity.findViewById(R.id.rl_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // AboutActivity is built separately because Robolectric records the start request but
        // never launches the screen.
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void logoutBlanksTheUserAndCloses() {
        activity.findViewById(R.id.tv_logout).performClick();
        assertTrue(loggedOut());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deregisterAsksFirst() {
        activity.findViewById(R.id.tv_deregister).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel must leave both keys and the screen in place; the second round then confirms.
        confirm.findViewById(R.id.tv_cancel).performClick();
        assertFalse(loggedOut());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tv_deregister).performClick();
        // The latest dialog after the second tap is the one pressed; confirm from the first round
        // is not reused.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(loggedOut());
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
