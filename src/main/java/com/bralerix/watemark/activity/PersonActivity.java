/*
 * Shows the profile screen: it fills the name, avatar and member row from saved preferences, and
 * routes taps to cache clearing, feedback, copying a support address, the two bundled policy
 * pages, WeChat login or the order screen. Login is a chain of steps. The click sends a WeChat
 * auth request, and a getAccessToken broadcast later hands the tokens to mReceiver. MyHandler then
 * handles the sns/auth reply, an optional token refresh and the sns/userinfo reply as message
 * codes 2, 3 and 4, then shows the avatar bytes under code 5. The token fields are shared by the
 * receiver and the handler, so each step builds its URL from what the step before stored.
 */
package com.bralerix.watemark.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bralerix.watemark.R;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.util.NetworkUtil;
import com.bralerix.watemark.util.PreferenceHelper;
import com.bralerix.watemark.widget.RefreshView;
import com.bralerix.watemark.widget.RoundAngleImageView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlClear, rlOpin, rlCall, rlLogin, rlVip;
    private TextView tvFw, tvYs, tvUserName, tvVip, tvDay;
    private static final String agreeUrl = "file:///android_asset/yh.html";
    private static final String ruleUrl = "file:///android_asset/ys.html";
    private RefreshView refreshView;
    private ImageView ivBack, ivVip;
    private RoundAngleImageView ivHeader;
    private IWXAPI api;
    private MyHandler handler;
    /**
     * mReceiver writes these token fields and message 3 of MyHandler overwrites them; messages 2
     * and 3 read them to build the next URL.
     */
    private String user_openId;
    private String accessToken;
    private String refreshToken;
    private String scope;

    /**
     * Any message closes refreshView and shows the completion toast, whatever its what value; only
     * the delayed message from the clear row is sent here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            refreshView.dismiss();
            Toast.makeText(mContext, "清理完成", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_person;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        // This API object is made once and is later used both to test for an installed client and
        // to send the auth request.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        handler = new MyHandler();
        refreshView = new RefreshView(mContext, R.style.CustomDialog);
        rlClear = findViewById(R.id.rl_clear);
        rlOpin = findViewById(R.id.rl_help);
        tvFw = findViewById(R.id.tv_fw);
        tvYs = findViewById(R.id.tv_ys);
        ivBack = findViewById(R.id.iv_back);
        rlLogin = findViewById(R.id.rl_login);
        tvUserName = findViewById(R.id.tv_username);
        ivHeader = findViewById(R.id.iv_header);
        rlVip = findViewById(R.id.rl_vip);
        ivVip = findViewById(R.id.iv_vip_level);
        tvDay = findViewById(R.id.tv_day);
        tvVip = findViewById(R.id.tv_vip);
        rlCall = findViewById(R.id.rl_call);
        rlCall.setOnClickListener(this);
        rlOpin.setOnClickListener(this);
        rlClear.setOnClickListener(this);
        tvFw.setOnClickListener(this);
        tvYs.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        rlLogin.setOnClickListener(this);
        rlVip.setOnClickListener(this);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the matching
        // unregister is in onDestroy.
        ContextCompat.registerReceiver(this, mReceiver, new IntentFilter("getAccessToken"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void initData() {
        // Message 4 of MyHandler saves these values, so a later launch shows the last login's name
        // and avatar; an empty stored value leaves the layout default.
        String name = PreferenceHelper.get(mContext, "user_data", "nickname", "");
        if (!TextUtils.isEmpty(name)) {
            tvUserName.setText(name);
        }
        String imgUrl = PreferenceHelper.get(mContext, "user_data", "headimgurl", "");
        if (!TextUtils.isEmpty(imgUrl)) {

            ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {

                }

                // Only completion is handled; an exception while setting the bitmap is swallowed,
                // leaving the previous image.
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    try {
                        ivHeader.setImageBitmap(loadedImage);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read in onStart rather than initData, so the member row is refreshed each time the
        // screen comes back to the foreground, for example after returning from the order screen.
        Boolean result = PreferenceHelper.get(mContext, "water_data", "pay_result", false);
        if (result) {
            ivVip.setVisibility(View.VISIBLE);
            tvVip.setText("我的会员");
            tvDay.setVisibility(View.VISIBLE);
            // save_data picks the plan label: 0 gives 30 days, 1 gives 180, 2 gives 365 and 3
            // gives a permanent plan; any other value keeps tvDay's earlier text while it stays
            // visible.
            int save_data = PreferenceHelper.get(mContext, "water_data", "save_data", 0);
            switch (save_data) {
                case 0:
                    tvDay.setText("30天会员");
                    break;
                case 1:
                    tvDay.setText("180天会员");
                    break;
                case 2:
                    tvDay.setText("365天会员");
                    break;
                case 3:
                    tvDay.setText("永久会员");
                    break;
            }
        } else {
            ivVip.setVisibility(View.GONE);
            tvDay.setVisibility(View.GONE);
            tvVip.setText("开通会员");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_clear:
                refreshView.show();
                // The 2000 ms delay is all that the clear row waits for; two quick taps queue two
                // messages, and each dismisses and toasts.
                mHandler.sendEmptyMessageDelayed(0, 2000);
                break;
            case R.id.rl_help:
                startActivity(new Intent(mActivity, OpinBackActivity.class));
                break;
            case R.id.rl_call:
                //获取系统剪贴板
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The system service is cast to the older android.text ClipboardManager, which the
                // service's class extends, and the address is set as plain text.
                clipboard.setText("support@mail.example");
                Toast.makeText(mContext, "复制成功", Toast.LENGTH_LONG).show();
                break;
            case R.id.tv_fw:
                Intent fw = new Intent(this, WebViewActivity.class);
                // Both policy rows start WebViewActivity with type 1 and differ only in the asset
                // URL and title.
                fw.putExtra("type", 1);
                fw.putExtra("url", agreeUrl);
                fw.putExtra("title", "服务政策");
                startActivity(fw);
                break;
            case R.id.tv_ys:
                Intent ys = new Intent(this, WebViewActivity.class);
                ys.putExtra("type", 1);
                ys.putExtra("url", ruleUrl);
                ys.putExtra("title", "隐私协议");
                startActivity(ys);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_login:
                // Without the WeChat client installed, nothing is sent and only a toast appears.
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                } else {
                    final SendAuth.Req req = new SendAuth.Req();
                    // The snsapi_userinfo scope is what lets sns/userinfo return nickname and
                    // headimgurl later; the state string is sent as is and no code here checks it
                    // on return.
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    api.sendReq(req);
                }
                break;
            case R.id.rl_vip:
                // The label doubles as state: it holds this text only when onStart found no
                // pay_result, so for members a tap does nothing.
                if ("开通会员".equals(tvVip.getText().toString())) {
                    startActivity(new Intent(this, OrderActivity.class));
                }
                break;
        }
    }

    /**
     * 获取中文乱码编码方式
     */
    private static String getcode(String str) {
        // Tries each charset in order and returns the first one for which encoding and then
        // decoding str gives back an equal string. If every attempt fails or throws, it returns an
        // empty string.
        String[] encodes = new String[]{"GB2312", "ISO-8859-1", "UTF-8", "GBK",
                "Big5", "UTF-16LE", "Shift_JIS", "EUC-JP"};
        for (int i = 0; i < encodes.length; i++) {
            try {
                if (str.equals(new String(str.getBytes(encodes[i]), encodes[i]))) {
                    return encodes[i];
                }
            } catch (Exception ex) {
            }
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register in initView; until this runs, a token broadcast still reaches
        // mReceiver even while the screen is stopped.
        unregisterReceiver(mReceiver);
    }

    // 添加一个广播 提供微信回调数据
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All four fields are replaced on each broadcast; a missing extra sets its field to
            // null.
            user_openId = intent.getStringExtra("openId");
            accessToken = intent.getStringExtra("accessToken");
            refreshToken = intent.getStringExtra("refreshToken");
            scope = intent.getStringExtra("scope");
            // sns/auth needs both access token and openId; if either is null, only message 90 is
            // sent, and it just logs.
            if (accessToken != null && user_openId != null) {
                String url = String.format(
                        "https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s",
                        accessToken, user_openId);
                // The reply comes back to MyHandler as message 2, which reads the response body
                // from the result key of its data.
                NetworkUtil.sendWxAPI(handler, url, 2);
            } else {
                handler.sendEmptyMessage(90);
            }
        }
    };

    /**
     * 自定义的Handler
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Messages step the login chain: 2 checks the token, 3 stores refreshed tokens, 4
            // stores the profile, 5 shows the avatar and 90 logs a missing token.
            int what = msg.what;
            Bundle b = msg.getData();
            switch (what) {
                case 2:
                    try {
                        JSONObject jo = new JSONObject(b.getString("result"));
                        // errcode 0 means the current access token passed the check, so userinfo
                        // is fetched at once; any other code goes through a refresh with the
                        // stored refreshToken and continues at message 3.
                        int errCode = jo.getInt("errcode");
                        Log.e("wxlogin", "errcode = " + errCode);
                        if (errCode == 0) {
                            String url = String
                                    .format(
                                            "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                                            accessToken, user_openId);
                            NetworkUtil.sendWxAPI(handler, url, 4);
                        } else {
                            String url = String
                                    .format(
                                            "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s",
                                            "WX_REFRESH_APP_ID_PLACEHOLDER", refreshToken);
                            NetworkUtil.sendWxAPI(handler, url, 3);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case 3:
                    try {
                        JSONObject jo = new JSONObject(b.getString("result"));
                        // The refreshed values replace the fields used by message 4's URL; a
                        // missing key throws JSONException, which is logged, and the chain stops
                        // there.
                        user_openId = jo.getString("openid");
                        accessToken = jo.getString("access_token");
                        refreshToken = jo.getString("refresh_token");
                        scope = jo.getString("scope");
                        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, user_openId);
                        NetworkUtil.sendWxAPI(handler, url, 4);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case 4:
                    try {
                        JSONObject jo = new JSONObject(b.getString("result"));
                        String headimgurl = jo.getString("headimgurl");
                        // The avatar URL is saved before the download, so initData can load it on
                        // the next launch even if message 5 gets no bytes.
                        PreferenceHelper.put(mContext, "user_data", "headimgurl", headimgurl);
                        NetworkUtil.getImage(handler, headimgurl, 5);
                        // The nickname is encoded with the charset getcode picks and decoded as
                        // UTF-8; if getcode returns UTF-8, the name comes back unchanged.
                        String mcode = PersonActivity.getcode(jo.getString("nickname"));
                        final String name = new String(jo.getString("nickname").getBytes(mcode), "utf-8");
                        PreferenceHelper.put(mContext, "user_data", "nickname", name);
                        // handler was built on the UI thread in initView, so this posted update
                        // runs there on a later loop turn.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tvUserName.setText(name);
                            }
                        });
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case 5:
                    final Bitmap bitmap;
                    byte[] imgData = b.getByteArray("imgdata");
                    // Missing bytes give a null bitmap, which clears ivHeader, and a toast is
                    // shown.
                    if (imgData != null) {
                        bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                    } else {
                        bitmap = null;
                        showToast("头像图片获取失败");
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ivHeader.setImageBitmap(bitmap);
                        }
                    });
                    break;
                case 90:
                    Log.e("wxlogin", "code未获取");
                    break;
            }
        }
    }
}
