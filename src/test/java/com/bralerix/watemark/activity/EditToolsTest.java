/*
 * Runs each editing tool from start to finish on real media. Setup marks the user as paid and
 * empties the output folder. Each test then opens a tool through VideoToolsTest.runTool or by
 * building the activity, works the screen with the touch helpers here, and checks the saved file
 * with ffprobe and with frame pixels from the Media helper. The static touch, drag, prepared and
 * resizeCrop helpers are shared with other tests. Positions are turned into video pixels by the
 * ratio of the video's width to the 320 px player view. The last two tests cover the
 * ad-or-membership dialog and the toasts that refuse bad input.
 */
package com.bralerix.watemark.activity;

import static com.bralerix.watemark.activity.VideoToolsTest.SAVED;
import static com.bralerix.watemark.activity.VideoToolsTest.runTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.bralerix.watemark.Media;
import com.bralerix.watemark.R;
import com.bralerix.watemark.Waits;
import com.bralerix.watemark.ad.ADManager;
import com.bralerix.watemark.util.PreferenceHelper;
import com.bralerix.watemark.util.UIUtils;
import com.bralerix.watemark.util.VideoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {
    private File dir;

    @Before
    public void paidUserAndEmptyOutput() throws Exception {
        // With pay_result true the tools save without the ad dialog;
        // unpaidUserWatchesAnAdOrOpensMembership sets it back to false for its own run.
        PreferenceHelper.put(RuntimeEnvironment.getApplication(), "water_data", "pay_result", true);
        File out = new File(VideoManager.savePath);
        out.mkdirs();
        // A clean folder matters because output() returns the first file it lists.
        for (File f : out.listFiles()) {
            f.delete();
        }
        dir = Files.createTempDirectory("media").toFile();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and the event goes straight to the view
        // instead of through the window's hit testing.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // A single MOVE jumps straight to the end point, so the view sees one step instead of a
        // gradual path.
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** The player tells the screen the video's own width, as it does once prepared. */
    static void prepared(Activity activity, int videoWidth) {
        // The VideoView's stored prepared listener is called by hand with a MediaPlayer subclass
        // that overrides only the width; every other getter keeps MediaPlayer's own behaviour.
        shadowOf((VideoView) activity.findViewById(R.id.vv_player)).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return videoWidth;
            }
        });
    }

    /** Drags the crop rectangle's bottom-right corner (at 3/4 of the view) by (dx, dy). */
    static void resizeCrop(Activity activity, int dx, int dy) {
        // Idling first gives the crop view its laid-out size before the corner position is worked
        // out from it.
        shadowOf(Looper.getMainLooper()).idle();
        View crop = activity.findViewById(R.id.pv_clip);
        // For a 320x240 crop view, the corner starts at (240, 180); a drag of (-40, -60) leaves it
        // at (200, 120).
        drag(crop, crop.getWidth() * 3 / 4, crop.getHeight() * 3 / 4, crop.getWidth() * 3 / 4 + dx, crop.getHeight() * 3 / 4 + dy);
    }

    private File output(String toast) {
        // The toast is the tool's action word followed by VideoToolsTest.SAVED.
        assertEquals(toast + SAVED, ShadowToast.getTextOfLatestToast());
        File[] files = new File(VideoManager.savePath).listFiles((d, name) -> !name.endsWith(".mp4") || !toast.equals("去除图片"));
        // Once setup has emptied the folder, files[0] is the one file this run saved.
        return files[0];
    }

    @Test
    public void removeWaterBlursTheChosenRegion() {
        File input = Media.video(dir, "testsrc=s=640x480:r=10", "sine");
        // Arrays let the lambda hand values out, because the locals it captures must be
        // effectively final.
        int[] rect = new int[4];
        runTool(RemoveWaterActivity.class, input.getPath(), a -> {
            // the 640 px wide video plays in the 320 px wide view, at half its size
            prepared(a, 640);
            View crop = a.findViewById(R.id.pv_clip);
            resizeCrop(a, -40, -60);
            // The rectangle starts at a quarter of the view, and view pixels are doubled to get
            // video pixels. For a 320x240 view after the (-40, -60) drag, this gives corners (160,
            // 120) and (400, 240).
            rect[0] = crop.getWidth() / 4 * 2;
            rect[1] = crop.getHeight() / 4 * 2;
            rect[2] = (crop.getWidth() * 3 / 4 - 40) * 2;
            rect[3] = (crop.getHeight() * 3 / 4 - 60) * 2;
        });
        File out = output("去除");
        // The same frame of the input and the output is compared, so only the tool's change shows.
        byte[] before = Media.frame(input, 5);
        byte[] after = Media.frame(out, 5);
        double inside = Media.diff(before, after, 640, rect[0], rect[1], rect[2], rect[3], true);
        double outside = Media.diff(before, after, 640, rect[0], rect[1], rect[2], rect[3], false);
        // The region must change more than ten times as much as the rest of the frame, and by more
        // than 10. A change spread over the whole picture fails, and so does plain re-encoding
        // noise.
        assertTrue(inside + " vs " + outside, inside > 10 * outside && inside > 10);
    }

    @Test
    public void cuteCropsToTheRectanglesSize() {
        File input = Media.video(dir, "testsrc=s=640x480:r=10", "sine");
        int[] size = new int[2];
        runTool(CuteActivity.class, input.getPath(), a -> {
            prepared(a, 640);
            View crop = a.findViewById(R.id.pv_clip);
            resizeCrop(a, -20, -30);
            // The width in video pixels is the rectangle's view width doubled. For a 320x240 view,
            // the width is (240 - 20 - 80) * 2 = 280 and the height is (180 - 30 - 60) * 2 = 180.
            size[0] = (crop.getWidth() * 3 / 4 - 20 - crop.getWidth() / 4) * 2;
            size[1] = (crop.getHeight() * 3 / 4 - 30 - crop.getHeight() / 4) * 2;
        });
        // ffprobe prints the two values as width,height, so the expected string joins them with a
        // comma.
        assertEquals(size[0] + "," + size[1], Media.probe(output("裁剪"), "v:0", "stream=width,height"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picRemoveSavesTheCoveredPictureAsJpg() {
        // Native graphics mode gives real bitmap decoding, which BitmapFactory.decodeFile relies
        // on below.
        File picture = Media.still(dir, "pic.png", "testsrc=s=640x480");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicRemoveActivity.class)
                .putExtra("picPath", picture.getPath()).putExtra("picName", "pic.png");
        PicRemoveActivity activity = Robolectric.buildActivity(PicRemoveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_over).performClick();
        // The test expects the picture tool to write a video named after picName, pic.mp4, before
        // it produces pic.jpg.
        File mp4 = new File(VideoManager.savePath + "pic.mp4");
        long end = System.currentTimeMillis() + 30000;
        // waits for ffmpeg without running the app's handler; the file is readable once written whole
        while (true) {
            // The test fails if no readable video appears within 30 s.
            assertTrue(System.currentTimeMillis() < end);
            try {
                // The probe succeeds only once the file is complete, and its width must match the
                // 640 px source picture.
                if (Media.probe(mp4, "v:0", "stream=width").equals("640")) {
                    break;
                }
            } catch (AssertionError notYetWritten) {
                // ffmpeg is still writing
            }
        }
        // Robolectric has no video decoder: the test reads the frame with ffmpeg and plays Android's part
        File frame = new File(dir, "frame.png");
        // -frames:v 1 keeps only the first frame, written as a PNG.
        Media.run("ffmpeg", "-v", "error", "-i", mp4.getPath(), "-frames:v", "1", frame.getPath());
        // The frame is registered at time 1 of the mp4, so the app's retriever returns it from
        // that file.
        ShadowMediaMetadataRetriever.addFrame(mp4.getPath(), 1, BitmapFactory.decodeFile(frame.getPath()));
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null, 30000);
        assertEquals("去除成功，保存于免费去水印文件夹下", ShadowToast.getTextOfLatestToast());
        File jpg = new File(VideoManager.savePath + "pic.jpg");
        assertEquals("mjpeg", Media.probe(jpg, "v:0", "stream=codec_name"));
        // The test maps the crop rectangle to picture pixels by adding a 50 dp offset to both
        // corners.
        int offset = UIUtils.dp2Px(50);
        View crop = activity.findViewById(R.id.pv_clip);
        int x0 = crop.getWidth() / 4 + offset, y0 = crop.getHeight() / 4 + offset;
        int x1 = crop.getWidth() * 3 / 4 + offset, y1 = crop.getHeight() * 3 / 4 + offset;
        byte[] before = Media.frame(picture, 0);
        byte[] after = Media.frame(jpg, 0);
        // The inside must differ more than four times as much as the outside; the outside figure
        // takes up the small change that JPEG compression makes everywhere.
        assertTrue(Media.diff(before, after, 640, x0, y0, x1, y1, true) > 4 * Media.diff(before, after, 640, x0, y0, x1, y1, false));
    }

    @Test
    public void addLogoDrawsThePictureWhereItShowedOverTheVideo() {
        File input = Media.video(dir);
        File logo = Media.still(dir, "logo.png", "color=c=blue:s=16x16");
        int[] shown = new int[2];
        runTool(AddLogoActivity.class, input.getPath(), a -> {
            // the 160 px wide video plays in the 320 px wide view, at twice its size
            prepared(a, 160);
            a.findViewById(R.id.iv_add).performClick();
            Intent pick = shadowOf(a).getNextStartedActivity();
            // The from extra tells the picture list which screen to return the choice to.
            assertEquals("AddLogoActivity", pick.getStringExtra("from"));
            // Result code 2 carrying picPath is what the picture list returns to this tool, as
            // MediaListsTest checks.
            shadowOf(a).receiveResult(pick, 2, new Intent().putExtra("picPath", logo.getPath()));
            shadowOf(Looper.getMainLooper()).idle();
            // the finger takes the logo by its middle and lets go at (100, 140) on the screen
            View view = a.findViewById(R.id.iv_logo);
            int[] logoAt = new int[2];
            int[] videoAt = new int[2];
            view.getLocationOnScreen(logoAt);
            // The press lands 8 px in from the logo's corner, which is the middle of the 16 px
            // logo.
            drag(view, logoAt[0] + 8, logoAt[1] + 8, 100, 140);
            view.getLocationOnScreen(logoAt);
            a.findViewById(R.id.vv_player).getLocationOnScreen(videoAt);
            // The logo's offset from the player's top-left corner is its position over the video,
            // in view pixels.
            shown[0] = logoAt[0] - videoAt[0];
            shown[1] = logoAt[1] - videoAt[1];
        });
        File out = output("添加");
        // the video pixel under the logo's middle, as it showed over the video, is the logo's blue
        int x = (shown[0] + 8) / 2, y = (shown[1] + 8) / 2;
        byte[] pixels = Media.frame(out, 0);
        // The assertion reads the frame as packed RGB rows 160 pixels wide, three bytes per pixel,
        // with i as red and i + 2 as blue.
        int i = (y * 160 + x) * 3;
        assertTrue((pixels[i + 2] & 0xff) > 200 && (pixels[i] & 0xff) < 60);
    }

    @Test
    public void textLogoBurnsInTheCaptionWhereItShows() {
        // A flat gray source makes any drawn glyph stand out from the background.
        File input = Media.video(dir, "color=c=gray:s=320x240:r=10", "sine");
        TextLogoActivity activity = runTool(TextLogoActivity.class, input.getPath(), a -> {
            a.findViewById(R.id.iv_add).performClick();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_text)).setText("水印");
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        byte[] before = Media.frame(input, 0);
        // unmoved is the output with the caption left where it first appeared.
        File unmoved = output("添加");
        byte[] after = Media.frame(unmoved, 0);
        // left where it appears, at (100, 100) and 40 px: two Chinese glyphs reach x 180, where a
        // font without them draws two narrower empty boxes
        assertTrue(Media.diff(before, after, 320, 160, 100, 180, 140, true) > 5 * Media.diff(before, after, 320, 100, 100, 180, 140, false));
        // Deleting this output empties the folder again, so the second save is the only file
        // output() can return.
        unmoved.delete();
        // Reset so the wait below ends on the second save's toast.
        ShadowToast.reset();
        // The drag moves the caption by (-60, -50), taking its top-left corner from (100, 100) to
        // (40, 50), which is the region checked next.
        drag(activity.findViewById(R.id.ml_text), 101, 101, 41, 51);
        activity.findViewById(R.id.iv_over).performClick();
        // The longer timeout allows for the second full encode.
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null, 60000);
        after = Media.frame(output("添加"), 0);
        assertTrue(Media.diff(before, after, 320, 40, 50, 120, 90, true) > 5 * Media.diff(before, after, 320, 40, 50, 120, 90, false));
    }

    @Test
    public void addBgmPutsTheMusicUnderTheVideo() {
        File input = Media.video(dir, "testsrc=s=160x120:r=10", "anullsrc");
        File music = new File(dir, "music.m4a");
        // The music is a 1 s tone at 1000 Hz: it can be heard, and it is shorter than the 2 s
        // video.
        Media.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=1000:duration=1", music.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBgmActivity.class)
                .putExtra("videoPath", input.getPath()).putExtra("videoTime", 2000L);
        AddBgmActivity activity = Robolectric.buildActivity(AddBgmActivity.class, intent).setup().get();
        activity.findViewById(R.id.iv_add).performClick();
        // Request code 9 comes back with name, path and time, the same shape the music list
        // returns.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 9,
                new Intent().putExtra("name", "sine").putExtra("path", music.getPath()).putExtra("time", 1000L));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_music).getVisibility());
        activity.findViewById(R.id.iv_over).performClick();
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null, 30000);
        File out = output("添加");
        // The input's audio comes from anullsrc and is silent, so any sound in the output came
        // from the music.
        assertTrue(Media.meanVolume(input) < -80);
        assertTrue(Media.meanVolume(out) > -40);
        // The output keeps the video's 2 s length, not the music's 1 s.
        assertEquals(2.0, Double.parseDouble(Media.probe(out, null, "format=duration")), 0.3);
    }

    @Test
    public void unpaidUserWatchesAnAdOrOpensMembership() {
        PreferenceHelper.put(RuntimeEnvironment.getApplication(), "water_data", "pay_result", false);
        // With the cached ad cleared, the first tap on the watch button loads an ad instead of
        // showing one.
        ADManager.getInstance().mttRewardVideoAd = null;
        AddBgmActivity activity = Robolectric.buildActivity(AddBgmActivity.class,
                new Intent().putExtra("videoPath", "/none.mp4")).setup().get();
        for (int tap = 0; tap < 2; tap++) {
            activity.findViewById(R.id.iv_over).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_look).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // the first tap only asks for an ad; the second shows it, and the work runs when it closes
            assertEquals(tap == 0 ? null : "请先选择音频文件", ShadowToast.getTextOfLatestToast());
        }
        activity.findViewById(R.id.iv_over).performClick();
        // The dialog's other button opens the membership order screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_vip).performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void toolsRefuseWhatTheyCannotDo() throws Exception {
        File input = Media.video(dir);
        // Shrinking the width by 400 px leaves a region the tool refuses as too small.
        runTool(RemoveWaterActivity.class, input.getPath(), a -> resizeCrop(a, -400, -10));
        assertEquals("去除水印区域过小", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        File notPicture = new File(dir, "bad.png");
        // The file has a .png name but holds text, so decoding it fails.
        Files.write(notPicture.toPath(), "text".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicRemoveActivity.class)
                .putExtra("picPath", notPicture.getPath()).putExtra("picName", "bad.png");
        Robolectric.buildActivity(PicRemoveActivity.class, intent).setup().get().findViewById(R.id.iv_over).performClick();
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null, 30000);
        assertEquals("操作失败，图片格式不正确", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        runTool(AddLogoActivity.class, input.getPath(), a -> {
            a.findViewById(R.id.iv_add).performClick();
            // The bad picture is refused as soon as it is chosen; no logo is set, so the later
            // save is refused too.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 2, new Intent().putExtra("picPath", notPicture.getPath()));
            assertEquals("操作失败，图片格式不正确", ShadowToast.getTextOfLatestToast());
        });
        assertEquals("请先添加Logo", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The action does nothing, so the save runs with no caption added.
        runTool(TextLogoActivity.class, input.getPath(), a -> { });
        assertEquals("请先添加字幕文字", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Intent bgm = new Intent(RuntimeEnvironment.getApplication(), AddBgmActivity.class)
                .putExtra("videoPath", input.getPath()).putExtra("videoTime", 2000L);
        AddBgmActivity activity = Robolectric.buildActivity(AddBgmActivity.class, bgm).setup().get();
        activity.findViewById(R.id.iv_over).performClick();
        assertEquals("请先选择音频文件", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_add).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 9,
                new Intent().putExtra("name", "long").putExtra("path", input.getPath()).putExtra("time", 2000L));
        activity.findViewById(R.id.iv_over).performClick();
        assertEquals("音频时间大于视频时间，无法添加", ShadowToast.getTextOfLatestToast());
    }
}
