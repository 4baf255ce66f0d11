/*
 * Checks the picture and music pickers against fake media store rows. Setup installs MediaRows and
 * adds one image row and one audio row. Each picture test opens the list with a from extra, waits
 * for the single row to appear and taps it, and where the tap leads depends on from. The music
 * test checks the row's formatted length and the name, path and time handed back.
 */
package com.bralerix.watemark.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.watemark.MediaRows;
import com.bralerix.watemark.R;
import com.bralerix.watemark.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {

    @Before
    public void mediaStoreRows() {
        MediaRows.install();
        MediaRows.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DISPLAY_NAME, "a.png", MediaStore.Images.Media.DATA, "/sdcard/a.png");
        // 65000 ms is the value expected below to show as 01:05.
        MediaRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.TITLE, "song",
                MediaStore.Audio.Media.DATA, "/sdcard/song.mp3", MediaStore.Audio.Media.DURATION, 65000L);
    }

    private PicListActivity openPictures(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicListActivity.class).putExtra("from", from);
        PicListActivity activity = Robolectric.buildActivity(PicListActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_pic);
        // The grid fills in after setup. Waiting for exactly one child also shows that only the
        // one image row was read.
        Waits.until(() -> grid.getChildCount() == 1, 5000);
        grid.getChildAt(0).performClick();
        return activity;
    }

    @Test
    public void pictureTapOpensRemovalFromHome() {
        Intent next = shadowOf(openPictures("MainActivity")).getNextStartedActivity();
        assertEquals(PicRemoveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a.png", next.getStringExtra("picName"));
        assertEquals("/sdcard/a.png", next.getStringExtra("picPath"));
    }

    @Test
    public void pictureTapReturnsThePathToTheLogoTool() {
        ShadowActivity shadow = shadowOf(openPictures("AddLogoActivity"));
        // Result code 2 is the code that AddLogoActivity takes as a picked picture in
        // EditToolsTest.
        assertEquals(2, shadow.getResultCode());
        assertEquals("/sdcard/a.png", shadow.getResultIntent().getStringExtra("picPath"));
    }

    @Test
    public void musicTapReturnsNamePathAndTime() {
        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_music);
        Waits.until(() -> list.getAdapter().getCount() == 1, 5000);
        // Idling lets the list lay out its row before the row's text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:05", ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        shadowOf(list).performItemClick(0);
        ShadowActivity shadow = shadowOf(activity);
        // Code 9 and the three extras match what AddBgmActivity receives in EditToolsTest.
        assertEquals(9, shadow.getResultCode());
        assertEquals("song", shadow.getResultIntent().getStringExtra("name"));
        assertEquals("/sdcard/song.mp3", shadow.getResultIntent().getStringExtra("path"));
        assertEquals(65000L, shadow.getResultIntent().getLongExtra("time", 0));
    }
}
