/*
 * Takes the same SDK setup from WXEntryActivity but handles only payment responses. A successful
 * payment stores pay_result true in the water_data preferences, which SplashActivityTest treats as
 * a paid user, and every response closes the screen.
 */
package com.bralerix.watemark.wxapi;

import android.widget.Toast;

import com.bralerix.watemark.util.PreferenceHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat hands the payment result here: only a successful payment makes the user a member.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types store nothing and show no toast.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                PreferenceHelper.put(this, "water_data", "pay_result", true);
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
