/*
 * Drives the video clip screen on a real short video made by the Media helper. Setup empties the
 * app's output folder, tells the shadow retriever the video's length and opens ClipActivity on it.
 * One test drags both seek-bar handles a quarter of the way in from each end, saves once as a paid
 * user and once as an unpaid user who watches a reward ad, and checks each saved file by its
 * duration and first frame. The other test follows the full-screen player out and back and checks
 * what the inline player does for each result.
 */
package com.bralerix.watemark.activity;

import static com.bralerix.watemark.activity.EditToolsTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.bralerix.watemark.Media;
import com.bralerix.watemark.R;
import com.bralerix.watemark.Waits;
import com.bralerix.watemark.ad.ADManager;
import com.bralerix.watemark.util.PreferenceHelper;
import com.bralerix.watemark.util.VideoManager;
import com.bralerix.watemark.widget.VideoSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClipActivityTest {
    private File input;
    private ClipActivity activity;

    @Before
    public void openOnAShortVideo() throws Exception {
        File out = new File(VideoManager.savePath);
        out.mkdirs();
        // With the folder emptied, clipMiddleHalf can count exactly one new file for each save.
        Arrays.stream(out.listFiles()).forEach(File::delete);
        input = Media.video(Files.createTempDirectory("media").toFile());
        // Robolectric has no media decoder: the test tells Android's retriever the real length
        long ms = Math.round(Double.parseDouble(Media.probe(input, "v:0", "stream=duration")) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(input.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipActivity.class).putExtra("videoPath", input.getPath());
        activity = Robolectric.buildActivity(ClipActivity.class, intent).setup().get();
        // Idling once lets the work that setup posted finish before a test touches the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the middle half of the video; returns the new file. */
    private File clipMiddleHalf(Runnable tapDone) {
        View bar = activity.findViewById(R.id.am_video_seekbar);
        // The handles sit half a HANDLE_SPACE in from each edge, and the track is the width left
        // between them. For example, a 320 px bar with a HANDLE_SPACE of 40 gives half = 20 and
        // track = 280, so the left handle moves from 20 to 90 and the right handle from 300 to
        // 230.
        float half = VideoSeekBar.HANDLE_SPACE / 2f, track = bar.getWidth() - VideoSeekBar.HANDLE_SPACE;
        drag(bar, half, 10, half + track / 4, 10);
        drag(bar, half + track, 10, half + track * 3 / 4, 10);
        // The count is taken before the tap, so the check below proves that exactly one file was
        // added even when an earlier save left its clip in the folder.
        int before = new File(VideoManager.savePath).listFiles().length;
        // Clearing the last toast makes the wait below end only on the toast from this save.
        ShadowToast.reset();
        tapDone.run();
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null, 30000);
        assertEquals("剪辑成功，保存于免费去水印文件夹下", ShadowToast.getTextOfLatestToast());
        File[] files = new File(VideoManager.savePath).listFiles();
        assertEquals(before + 1, files.length);
        // listFiles returns files in no set order, so the list is sorted by name and the last
        // entry is taken as the newest clip.
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        return files[files.length - 1];
    }

    private void assertMiddleHalf(File clip) {
        // The middle half of the roughly 2 s input lasts about 1 s, with 0.15 s of slack allowed.
        assertEquals(1.0, Double.parseDouble(Media.probe(clip, "v:0", "stream=duration")), 0.15);
        // the picture brightens over time: the clip starts with the frame at 0.5 s
        assertEquals(Media.mean(Media.frame(input, 5), 1), Media.mean(Media.frame(clip, 0), 1), 6);
    }

    @Test
    public void savesTheChosenRangeForPaidUsersAndAfterTheAd() {
        // A paid user saves straight from the done button, with no dialog.
        PreferenceHelper.put(activity, "water_data", "pay_result", true);
        assertMiddleHalf(clipMiddleHalf(() -> activity.findViewById(R.id.iv_over).performClick()));

        PreferenceHelper.put(activity, "water_data", "pay_result", false);
        // Loading the reward ad first means one tap on the dialog's watch button shows the ad, and
        // the save runs when the ad closes.
        ADManager.getInstance().loadRewardVideoAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertMiddleHalf(clipMiddleHalf(() -> {
            activity.findViewById(R.id.iv_over).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_look).performClick();
        }));
    }

    @Test
    public void fullScreenRoundTripLeavesThePlayerAsTheResultSays() {
        // inline is the screen's own VideoView; its visibility and play state are checked after
        // each return from full screen.
        View inline = activity.findViewById(R.id.vv_player);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.iv_full).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The full-screen screen is started for a result and receives the path as videoUrl.
        ShadowActivity.IntentForResult full = shadow.getNextStartedActivityForResult();
        assertEquals(FullScreenActivity.class.getName(), full.intent.getComponent().getClassName());
        assertEquals(input.getPath(), full.intent.getStringExtra("videoUrl"));
        assertEquals(View.GONE, inline.getVisibility());

        // the user left full screen with the home key: the inline player pauses and stays
        FullScreenActivity fullScreen = Robolectric.buildActivity(FullScreenActivity.class, full.intent).setup().userLeaving().get();
        ShadowActivity fullShadow = shadowOf(fullScreen);
        assertTrue(fullScreen.isFinishing());
        // Handing FullScreenActivity's own result code and intent back makes ClipActivity react as
        // it would on a real return.
        shadow.receiveResult(full.intent, fullShadow.getResultCode(), fullShadow.getResultIntent());
        assertEquals(View.VISIBLE, inline.getVisibility());
        assertEquals(ShadowVideoView.PAUSE, shadowOf((VideoView) inline).getCurrentVideoState());

        // the video played to its end: the inline player is done, its cover shows
        activity.findViewById(R.id.iv_full).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Result code -1 is RESULT_OK. isPlayFinish true with isClickHome false is the
        // played-to-the-end case, built by hand here instead of running the full-screen screen.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, -1,
                new Intent().putExtra("isPlayFinish", true).putExtra("isClickHome", false));
        assertEquals(View.GONE, inline.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_cover).getVisibility());
        // The earlier home-key result carried isPlayFinish false; the default of true would show
        // if that extra were missing.
        assertFalse(fullShadow.getResultIntent().getBooleanExtra("isPlayFinish", true));
    }
}
