/*
 * Robolectric tests of the home screen: the first-run agreement dialog, the banner carousel, the
 * feature tiles and their permission check, receiver cleanup on destroy, and the ad shown to users
 * who have not paid. open() builds and sets up MainActivity, then runs everything queued on the
 * main looper so that posted work, such as the dialog, is done before the checks. next() pops the
 * most recent intent the activity started.
 */
package com.bralerix.watemark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.bralerix.watemark.activity.PicListActivity;
import com.bralerix.watemark.activity.TracelessActivity;
import com.bralerix.watemark.activity.VideoListActivity;
import com.bralerix.watemark.activity.WebViewActivity;
import com.bralerix.watemark.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains posted tasks so that dialogs and views added after onCreate are in place.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent next(MainActivity activity) {
        // Each call removes the intent it returns, so consecutive calls see consecutive starts,
        // and null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void agreementConfirmIsRememberedAndItsLinksOpenTheTerms() {
        MainActivity activity = open();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.tv_rule).performClick();
        // The two links open the bundled asset pages through an intent with a url extra.
        assertEquals("file:///android_asset/ys.html", next(activity).getStringExtra("url"));
        agreement.findViewById(R.id.tv_agree).performClick();
        assertEquals("file:///android_asset/yh.html", next(activity).getStringExtra("url"));
        agreement.findViewById(R.id.tv_confirm).performClick();
        assertFalse(agreement.isShowing());
        assertTrue(PreferenceHelper.get(activity, "water_data", "firstRule", false));
        // Clearing the recorded dialogs lets the null check below show that a second launch, with
        // firstRule stored, opens no agreement.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void agreementDeclineClosesEveryScreen() {
        MainActivity activity = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceHelper.get(activity, "water_data", "firstRule", false));
    }

    @Test
    public void bannerTapOpensItsArticle() {
        MainActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.vp_banner);
        // Five pages are three real banners plus the two end copies, and the carousel rests on
        // page 1, the first real one.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the pager's scroll offset is the page on screen, so
            // only the first real banner is tapped; the expected title is that banner's.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent article = next(activity);
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("短视频运营的初步认知", article.getStringExtra("title"));
    }

    @Test
    public void tilesOpenTheirScreensOnlyWithStoragePermission() {
        MainActivity activity = open();
        activity.findViewById(R.id.tv_clip).performClick();
        // Without the storage permission the tap only asks for it, and no second screen is
        // started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(activity).getAction());
        assertNull(next(activity));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] tiles = {R.id.tv_clip, R.id.tv_cute, R.id.tv_turn, R.id.tv_text, R.id.tv_logo, R.id.tv_bgm,
                R.id.tv_remove_music, R.id.tv_get_music, R.id.tv_speed, R.id.tv_back_play, R.id.tv_turn_pic,
                R.id.tv_turn_video, R.id.tv_water};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            Intent intent = next(activity);
            assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
            // Tiles 1 to 12 send types 1 to 12, and the thirteenth, tv_water, sends (12 + 1) % 13
            // = 0.
            assertEquals((i + 1) % 13, intent.getIntExtra("type", -1));
        }
        activity.findViewById(R.id.tv_pic_remove).performClick();
        Intent pictures = next(activity);
        assertEquals(PicListActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals("MainActivity", pictures.getStringExtra("from"));
        activity.findViewById(R.id.tv_clear).performClick();
        assertEquals(TracelessActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void closedHomeScreenLeavesNoReceiverBehind() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The receiver for this WeChat refresh action exists while the screen is set up and must
        // be gone once it is destroyed.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(refresh));
        controller.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(refresh));
    }

    @Test
    public void unpaidUserGetsTheInterstitial() {
        open();
        // One second of posted work lets the ad load. The ADManager log lines must then name the
        // received, opened and exposure callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String logged = ShadowLog.getLogsForTag("ADManager").toString();
        assertTrue(logged, logged.contains("onADReceive") && logged.contains("onADOpened") && logged.contains("onADExposure"));
    }
}
