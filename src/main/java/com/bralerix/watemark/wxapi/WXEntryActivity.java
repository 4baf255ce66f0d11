/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the intent to the SDK, which then
 * calls onReq or onResp. The code from a successful login answer becomes a token request through
 * NetworkUtil. Its reply comes back to the main-thread handler, which broadcasts the fields and
 * closes the screen. Every other path closes the screen, either with a failure toast or at once.
 * WXPayEntryActivity reuses this setup and replaces onResp.
 */
package com.bralerix.watemark.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bralerix.watemark.base.Constants;
import com.bralerix.watemark.util.NetworkUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat hands the login answer here. The code is exchanged for tokens, which go to
 * PersonActivity in the "getAccessToken" broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    /**
     * Runs on the main looper, so the toast and finish() happen on the UI thread whatever thread
     * NetworkUtil answers from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NetworkUtil.FAILED) {
                Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            try {
                // The reply is read from the message's data bundle under "result". Text that is
                // not a JSON object is logged, and the screen still closes below.
                JSONObject jo = new JSONObject(msg.getData().getString("result"));
                Intent intent = new Intent("getAccessToken");
                // Limits the broadcast to this app's own receivers.
                intent.setPackage(getPackageName());
                // optString with a null fallback sends a null extra, rather than an empty string,
                // for any field the reply lacks.
                intent.putExtra("openId", jo.optString("openid", null));
                intent.putExtra("accessToken", jo.optString("access_token", null));
                intent.putExtra("refreshToken", jo.optString("refresh_token", null));
                intent.putExtra("scope", jo.optString("scope", null));
                sendBroadcast(intent);
            } catch (JSONException e) {
                Log.e("wxlogin", "token answer unreadable", e);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        // handleIntent returns false when the intent carries nothing the SDK can read, so the
        // screen closes without showing.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful authorization response leads to the token request; cancellations,
        // denials and other response types take the failure path. On success the activity stays
        // open until the handler gets the reply.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String url = String.format(
                    "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                    Constants.APP_ID, Constants.APP_SECRET, ((SendAuth.Resp) resp).code);
            NetworkUtil.sendWxAPI(handler, url, 1);
        } else {
            Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
