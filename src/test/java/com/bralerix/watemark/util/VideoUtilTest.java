package com.bralerix.watemark.util;

import static org.junit.Assert.assertEquals;

import android.provider.MediaStore;

import com.bralerix.watemark.MediaRows;
import com.bralerix.watemark.Waits;
import com.bralerix.watemark.base.LocalVideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoUtilTest {

    @Test
    public void videosComeFromMediaStoreRows() {
        MediaRows.install();
        MediaRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA, "/sdcard/a.mp4", MediaStore.Video.Media.DURATION, 65000L);
        List<ArrayList<LocalVideoModel>> emitted = new ArrayList<>();
        VideoUtil.getLocalVideoFiles(RuntimeEnvironment.getApplication()).subscribe(emitted::add);
        Waits.until(() -> !emitted.isEmpty(), 5000);
        assertEquals("/sdcard/a.mp4", emitted.get(0).get(0).getVideoPath());
        assertEquals(65000L, emitted.get(0).get(0).getDuration());
    }

    @Test
    public void secondsShowAsMinutesAndHours() {
        assertEquals("01:05", VideoUtil.convertSecondsToTime(65));
        assertEquals("1:01:05", VideoUtil.convertSecondsToTime(3665));
    }
}
