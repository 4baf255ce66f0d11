/*
 * Checks the video picker against rows seeded through MediaRows in place of the device's media
 * store. The grid lists them with formatted durations, and a tap opens the tool picked by the type
 * extra, passing the file path and duration on. The second test walks the storage permission round
 * trip: an empty first query, then a grant answered by hand and a grid that fills.
 */
package com.bralerix.watemark.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.watemark.MediaRows;
import com.bralerix.watemark.R;
import com.bralerix.watemark.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    @Test
    public void gridComesFromMediaStoreAndATapOpensTheTool() {
        // Both rows go in before the activity is built, so its first query sees them.
        MediaRows.install();
        MediaRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA, "/sdcard/a.mp4", MediaStore.Video.Media.DURATION, 65000L);
        MediaRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA, "/sdcard/b.mp4", MediaStore.Video.Media.DURATION, 3665000L);
        // The assertions below tie type 6 to AddBgmActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("type", 6);
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_video);
        // The query runs off the main thread, so the test waits until both items are bound.
        Waits.until(() -> grid.getChildCount() == 2, 5000);
        // Three columns in the grid.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // 65000 ms is 65 s, shown as 01:05; 3665000 ms is 1 h 1 min 5 s, shown as 1:01:05 with an
        // unpadded hour.
        assertEquals("01:05", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("1:01:05", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_duration)).getText().toString());
        grid.getChildAt(1).performClick();
        Intent tool = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddBgmActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals("/sdcard/b.mp4", tool.getStringExtra("videoPath"));
        // The duration is passed on unchanged in milliseconds.
        assertEquals(3665000L, tool.getLongExtra("videoTime", 0));
    }

    @Test
    public void videosShowOnceStorageIsGranted() {
        MediaRows.install();
        // the first query runs in place, so it has read the device's videos (none yet) once the screen is up
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // Reset right after setup so later queries use the normal io scheduler again, which is why
        // the last check has to wait.
        RxJavaPlugins.reset();
        RecyclerView grid = activity.findViewById(R.id.rv_video);
        // Setup asked for storage with request code 10000; the same code is answered below.
        assertEquals(10000, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(Looper.getMainLooper()).idle();
        // idle() lets results posted to the main thread bind; there is still nothing to show.
        assertEquals(0, grid.getChildCount());
        // the user allows it in the system prompt; the device's videos can be read from then on
        MediaRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA, "/sdcard/a.mp4", MediaStore.Video.Media.DURATION, 65000L);
        // Granted in the shadow app first so any permission check inside the callback passes, then
        // the prompt's answer is delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(10000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Waits.until(() -> grid.getChildCount() == 1, 5000);
    }
}
