/*
 * Runs each video tool end to end on a short clip from Media.video and checks the saved file with
 * Media.probe, frame and mean. runTool opens a tool on videoPath, lets the test act as the user,
 * taps iv_over and waits for a toast; saved() then requires the toast to be the tool's verb plus
 * SAVED and exactly one file in VideoManager.savePath. The output folder is emptied before every
 * test, so that single file belongs to the tool just run. One test instead follows the preview
 * player through the lifecycle with Robolectric's MediaPlayer shadow.
 */
package com.bralerix.watemark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.bralerix.watemark.Media;
import com.bralerix.watemark.R;
import com.bralerix.watemark.Waits;
import com.bralerix.watemark.util.VideoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {
    /**
     * Common ending of every success toast; each tool puts its own verb in front.
     */
    static final String SAVED = "成功，保存于免费去水印文件夹下";
    private File input;

    @Before
    public void makeVideo() throws Exception {
        File out = new File(VideoManager.savePath);
        out.mkdirs();
        // Only direct children are deleted.
        for (File f : out.listFiles()) {
            f.delete();
        }
        // A new temp folder per test keeps source clips apart from the output folder.
        input = Media.video(Files.createTempDirectory("media").toFile());
    }

    /** Opens the tool on videoPath, does what the user does before tapping done, waits for the toast. */
    static <T extends Activity> T runTool(Class<T> tool, String videoPath, Consumer<T> before) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tool).putExtra("videoPath", videoPath);
        T activity = Robolectric.buildActivity(tool, intent).setup().get();
        before.accept(activity);
        activity.findViewById(R.id.iv_over).performClick();
        // Waits up to 60 s because the tool works on a real file; any toast ends the wait, so
        // callers check its text.
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null, 60000);
        return activity;
    }

    private File saved(Class<? extends Activity> tool, Consumer<Activity> before, String toast) {
        // before::accept adapts the Consumer<Activity> to the Consumer<T> runTool expects.
        runTool(tool, input.getPath(), before::accept);
        assertEquals(toast + SAVED, ShadowToast.getTextOfLatestToast());
        File[] files = new File(VideoManager.savePath).listFiles();
        // Exactly one file: leftovers or a second output would both fail here.
        assertEquals(1, files.length);
        return files[0];
    }

    private File saved(Class<? extends Activity> tool, String toast) {
        return saved(tool, a -> { }, toast);
    }

    @Test
    public void removeMusicLeavesNoSound() {
        File out = saved(RemoveMusicActivity.class, "去除");
        // An empty answer for stream a means no audio stream remains.
        assertEquals("", Media.probe(out, "a", "stream=codec_type"));
        assertEquals("video", Media.probe(out, "v", "stream=codec_type"));
    }

    @Test
    public void getMusicSavesTheSoundAsMp3() {
        File out = saved(GetMusicActivity.class, "抽取");
        assertTrue(out.getName().endsWith(".mp3"));
        assertEquals("mp3", Media.probe(out, "a", "stream=codec_name"));
    }

    @Test
    public void invertedPlaysBackwards() {
        File out = saved(InvertedVideoActivity.class, "添加");
        // The output's first frame must be brighter by over 40 in channel 1 mean than the input's
        // first frame, and its audio must remain.
        assertTrue(Media.mean(Media.frame(out, 0), 1) > Media.mean(Media.frame(input, 0), 1) + 40);
        assertEquals("audio", Media.probe(out, "a", "stream=codec_type"));
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void speedThreeTappedOnANarrowScreenCutsTheDurationToAThird() {
        File out = saved(TurnSpeedActivity.class, a -> {
            shadowOf(Looper.getMainLooper()).idle();
            // the finger lands on the middle of 3.0x, the last of the six
            View button = a.findViewById(R.id.rb_6);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            View window = a.getWindow().getDecorView();
            // Centre of rb_6 in window coordinates, so the touch goes through the same hit testing
            // a finger would.
            float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
            // DOWN then UP on the decor view instead of performClick, so the narrow layout decides
            // which button receives the touch.
            EditToolsTest.touch(window, MotionEvent.ACTION_DOWN, x, y);
            EditToolsTest.touch(window, MotionEvent.ACTION_UP, x, y);
            shadowOf(Looper.getMainLooper()).idle();
        }, "添加");
        // The expected 2 / 3.0 reads as a 2 s track at three times speed, about 0.667 s, with 0.05
        // s of slack.
        assertEquals(2 / 3.0, Double.parseDouble(Media.probe(out, "a:0", "stream=duration")), 0.05);
    }

    @Test
    public void rotateTurnsPreviewAndVideoByNinety() {
        File out = saved(RotateVideoActivity.class, a -> {
            a.findViewById(R.id.iv_rotate).performClick();
            // The preview turns by 90 degrees as soon as the button is tapped.
            assertEquals(90f, a.findViewById(R.id.tv_play).getRotation(), 0);
        }, "裁剪");
        // Width and height come back swapped: a 160x120 source gives 120,160.
        assertEquals("120,160", Media.probe(out, "v:0", "stream=width,height"));
    }

    @Test
    public void rotatePreviewStopsWithTheScreenAndPlaysAgainOnReturn() {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer the screen creates, so the player made on return can be told
        // apart from the first.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The shadow plays a data source only when media info was registered for it; here the clip
        // is given 2000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(input.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RotateVideoActivity.class).putExtra("videoPath", input.getPath());
        ActivityController<RotateVideoActivity> controller = Robolectric.buildActivity(RotateVideoActivity.class, intent).setup();
        // the view's texture comes up, as it does on a device once the view is drawn
        SurfaceTexture texture = new SurfaceTexture(0);
        ((TextureView) controller.get().findViewById(R.id.tv_play)).setSurfaceTexture(texture);
        // Called by hand because Robolectric never draws the view to bring up its texture.
        controller.get().onSurfaceTextureAvailable(texture, 160, 120);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        controller.pause().stop();
        // Leaving the screen releases the player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Returning builds a second player and starts it; the released first one is not reused.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
    }

    @Test
    public void videoToGifMakesAnAnimatedGif() {
        File out = saved(VideoToGifActivity.class, "添加");
        assertEquals("gif", Media.probe(out, null, "format=format_name"));
        // Passes with more than one frame or, when the frame count reads N/A and becomes 0, a
        // duration above 1 s.
        assertTrue(Integer.parseInt(Media.probe(out, "v:0", "stream=nb_frames").replace("N/A", "0")) > 1
                || Double.parseDouble(Media.probe(out, null, "format=duration")) > 1);
    }

    @Test
    public void filterMakesThePictureGreyOrWarm() throws Exception {
        byte[] before = Media.frame(input, 5);
        // The source frame must be clearly redder than green, so an even grey result cannot come
        // from the input.
        assertTrue(Media.mean(before, 0) - Media.mean(before, 1) > 40);
        File out = saved(AddFilterActivity.class, "添加");
        byte[] after = Media.frame(out, 5);
        // Grey: the three channel means agree within 4.
        assertEquals(Media.mean(after, 0), Media.mean(after, 1), 4);
        assertEquals(Media.mean(after, 1), Media.mean(after, 2), 4);
        // Deleted so the one-file check of the second run holds.
        out.delete();
        // Cleared so runTool's wait does not end on the previous run's toast.
        ShadowToast.reset();
        // 暖色 warms mid tones too: a mid blue gets more red and less blue
        input = Media.video(Files.createTempDirectory("mid").toFile(), "color=c=0x3F7FC0:s=160x120:r=10", "sine");
        before = Media.frame(input, 5);
        after = Media.frame(saved(AddFilterActivity.class, a -> a.findViewById(R.id.rb_warm).performClick(), "添加"), 5);
        // Warm: the red mean rises and the blue mean falls, each by more than 10, against the same
        // frame of the new source.
        assertTrue(Media.mean(after, 0) > Media.mean(before, 0) + 10 && Media.mean(after, 2) < Media.mean(before, 2) - 10);
    }

    @Test
    public void aFileThatIsNoVideoFails() throws Exception {
        File notVideo = File.createTempFile("not", ".mp4");
        // A few bytes of text under an .mp4 name, so the tool fails while processing rather than
        // on a missing file.
        Files.write(notVideo.toPath(), "text".getBytes());
        RemoveMusicActivity activity = runTool(RemoveMusicActivity.class, notVideo.getPath(), a -> { });
        assertEquals("操作失败，请重新尝试", ShadowToast.getTextOfLatestToast());
        // No progress dialog is left showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // Nothing is written to the output folder.
        assertEquals(0, new File(VideoManager.savePath).listFiles().length);
    }
}
