/*
 * Settings screen that routes every click through one handler keyed by view id. initView builds
 * the loading dialog and binds five views, and initData creates the WeChat API handle that onClick
 * later uses. Clear cache only shows the loading dialog and posts a delayed message; cleanHandler
 * dismisses it two seconds later and shows a toast. Logout and deregister both unregister from
 * WeChat and blank nickname and headimgurl in user_data before closing, but deregister waits for
 * confirmation.
 */
package com.bralerix.watemark.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.dialog.ConfirmDialog;
import com.bralerix.watemark.dialog.LoadingDialog;
import com.bralerix.watemark.util.PreferenceHelper;

public class SettingActivity extends BaseActivity implements
        View.OnClickListener {
    public ImageView backButton;
    public RelativeLayout clearCacheLayout;
    public RelativeLayout aboutLayout;
    public TextView deregisterView, logoutView;
    public LoadingDialog clearCacheDialog;
    public IWXAPI wxApi;

    @Override
    public int initLayout() {
        return R.layout.activity_setting;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.rl_clear) {
            clearCacheDialog.show();
            // Message 0 arrives after 2000 ms; no cache data is touched here.
            cleanHandler.sendEmptyMessageDelayed(0, 2000);
        } else if (v.getId() == R.id.rl_about) {
            startActivity(new Intent(SettingActivity.this, AboutActivity.class));
        } else if (v.getId() == R.id.tv_logout) {
            //注销
            wxApi.unregisterApp();
            // Empty strings, not removal, mark the user as signed out.
            PreferenceHelper.put(mContext, "user_data", "nickname", "");
            PreferenceHelper.put(mContext, "user_data", "headimgurl", "");
            finish();
        } else if (v.getId() == R.id.tv_deregister) {
            // Cancel does nothing, leaving stored user data intact.
            new ConfirmDialog(mContext, new ConfirmDialog.OnDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    //解绑
                    wxApi.unregisterApp();
                    PreferenceHelper.put(mContext, "user_data", "nickname", "");
                    PreferenceHelper.put(mContext, "user_data", "headimgurl", "");
                    Toast.makeText(mContext, "账号已注销", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onCancel(Dialog dialog) {
                }

            }).show();
        }
    }

    /**
     * Created with no Looper argument, so it binds to the thread constructing the activity, and
     * handleMessage runs there.
     */
    public Handler cleanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Assumes initView already created clearCacheDialog.
            clearCacheDialog.dismiss();
            Toast.makeText(mContext, "清理完成", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void initView() {
        setStatusBarColor(R.id.tv_status_bar,0);
        clearCacheDialog = new LoadingDialog(mContext, R.style.CustomDialog);
        clearCacheLayout = findViewById(R.id.rl_clear);
        aboutLayout = findViewById(R.id.rl_about);
        deregisterView = findViewById(R.id.tv_deregister);
        logoutView = findViewById(R.id.tv_logout);
        backButton = findViewById(R.id.iv_back);

        clearCacheLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        deregisterView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // Must run before any logout or deregister click, or wxApi is null.
        wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
    }

}
