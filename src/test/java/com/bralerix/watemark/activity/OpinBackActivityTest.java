/*
 * Checks the feedback screen's two ways out: sending shows the thanks toast and finishes the
 * screen, and the back arrow finishes it.
 */
package com.bralerix.watemark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralerix.watemark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpinBackActivityTest {

    @Test
    public void sendThanksTheUserAndCloses() {
        OpinBackActivity activity = Robolectric.buildActivity(OpinBackActivity.class).setup().get();
        // Send is tapped without any text being entered, and the screen still thanks the user and
        // closes.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCloses() {
        OpinBackActivity activity = Robolectric.buildActivity(OpinBackActivity.class).setup().get();
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
