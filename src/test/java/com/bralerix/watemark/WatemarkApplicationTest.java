/*
 * Checks what the application does at start-up. Each trial test writes the agreement and payment
 * flags to the water_data preferences, runs the application's onCreate again, and then opens the
 * feedback screen to see whether the trial notice closes it. A separate test reads the image
 * loader's private configuration by reflection to confirm the options it was given.
 */
package com.bralerix.watemark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bralerix.watemark.activity.OpinBackActivity;
import com.bralerix.watemark.util.PreferenceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import manager.TrialManager;

@RunWith(RobolectricTestRunner.class)
public class WatemarkApplicationTest {

    /**
     * The flags are stored before onCreate runs again so the restart sees them, and the screen is
     * built only afterwards, under the state that onCreate left.
     */
    private OpinBackActivity restartAndOpenScreen(boolean firstRule, boolean paid) {
        WatemarkApplication app = (WatemarkApplication) RuntimeEnvironment.getApplication();
        PreferenceHelper.put(app, "water_data", "firstRule", firstRule);
        PreferenceHelper.put(app, "water_data", "pay_result", paid);
        app.onCreate();
        return Robolectric.buildActivity(OpinBackActivity.class).setup().get();
    }

    @Test
    public void freshStartRunsNoTrialCheck() {
        OpinBackActivity activity = restartAndOpenScreen(false, false);
        assertFalse(activity.isFinishing());
        // Robolectric returns null from getTextOfLatestToast when no toast was shown, so this
        // asserts that no notice appeared at all.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptedAgreementWithoutPaymentClosesEveryScreenWithTheNotice() {
        OpinBackActivity activity = restartAndOpenScreen(true, false);
        // firstRule true with pay_result false is the only case here that expects the screen to
        // finish with TrialManager.NOTICE.
        assertTrue(activity.isFinishing());
        assertEquals(TrialManager.NOTICE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidUserKeepsScreensOpen() {
        OpinBackActivity activity = restartAndOpenScreen(true, true);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void imageLoaderIsInitialisedWithTheGivenOptions() throws Exception {
        assertTrue(ImageLoader.getInstance().isInited());
        // configuration is a private field, so both it and the fields inside it are read by
        // reflection instead of through getters.
        Field field = ImageLoader.class.getDeclaredField("configuration");
        field.setAccessible(true);
        Object config = field.get(ImageLoader.getInstance());
        assertEquals(3, read(config, "threadPoolSize"));
        assertEquals(QueueProcessingType.LIFO, read(config, "tasksProcessingType"));
        DisplayImageOptions options = (DisplayImageOptions) read(config, "defaultDisplayImageOptions");
        assertEquals(ImageScaleType.EXACTLY, options.getImageScaleType());
        assertEquals(Bitmap.Config.RGB_565, options.getDecodingOptions().inPreferredConfig);
        assertTrue(options.isCacheInMemory());
        assertTrue(options.isCacheOnDisk());
    }

    /**
     * Only fields declared on the target's own class are found; an inherited field would throw
     * NoSuchFieldException.
     */
    private static Object read(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
