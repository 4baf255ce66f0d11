/*
 * Checks the membership purchase flow. orderPlan opens the order screen, checks that the first
 * plan starts chosen, picks another plan and taps pay. One test runs a local PayServer and reads
 * the app's log for the posted price and the prepay answer. Another expects an IOException with
 * nothing saved. The last feeds payment responses straight to WXPayEntryActivity and checks that
 * only success sets pay_result.
 */
package com.bralerix.watemark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.Waits;
import com.bralerix.watemark.util.PreferenceHelper;
import com.bralerix.watemark.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private OrderActivity orderPlan(int position) {
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ListView lvVip = activity.findViewById(R.id.lv_vip);
        // Row 0 must be the chosen row before any tap, and after the tap only the tapped row may
        // be chosen.
        assertChosenRow(lvVip, 0);
        shadowOf(lvVip).performItemClick(position);
        assertChosenRow(lvVip, position);
        activity.findViewById(R.id.tv_pay).performClick();
        return activity;
    }

    /** The chosen plan's row shows in its own colour, the others in theirs. */
    private static void assertChosenRow(ListView lvVip, int position) {
        // Idling lets the list lay out its child rows before they are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        for (int row = 0; row < lvVip.getChildCount(); row++) {
            assertEquals(row == position, lvVip.getChildAt(row).isActivated());
        }
    }

    /**
     * The tests follow the order's progress through the app's log lines under one tag instead of
     * watching network traffic.
     */
    private boolean logged(String text) {
        return ShadowLog.getLogsForTag("jdoe").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void orderPostsThePlansPriceAndReadsThePrepayAnswer() throws Exception {
        PayServer server = new PayServer(8080);
        server.start();
        try {
            orderPlan(1);
            Waits.until(() -> logged("result = "), 10000);
            // Plan 1 is expected to post totalFee=4990.
            assertTrue(logged("\"extdata\":\"totalFee=4990\""));
            assertTrue(logged("\"prepayid\":\"wx"));
            // save_data is expected to hold the chosen plan's position once the prepay answer has
            // been read.
            assertEquals(1, (int) PreferenceHelper.get(context, "water_data", "save_data", -1));
            // WeChat is absent: the request is not delivered and the user stays unpaid
            assertTrue(logged("result = false"));
            assertFalse(PreferenceHelper.get(context, "water_data", "pay_result", false));
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusedOrderSendsNoPayRequest() {
        orderPlan(3);
        // Plan 3's order ends with an IOException in the log; no result line follows, and
        // save_data keeps its -1 default.
        Waits.until(() -> logged("IOException"), 10000);
        assertFalse(logged("result = "));
        assertEquals(-1, (int) PreferenceHelper.get(context, "water_data", "save_data", -1));
    }

    @Test
    public void paymentResultSetsMembershipOnlyOnSuccess() {
        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // onResp is called directly with a hand-built response, with no payment app involved.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(cancel);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.get(context, "water_data", "pay_result", false));

        PayResp success = new PayResp();
        success.errCode = BaseResp.ErrCode.ERR_OK;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(success);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceHelper.get(context, "water_data", "pay_result", false));
        // A successful payment also finishes the entry screen.
        assertTrue(entry.isFinishing());
    }
}
