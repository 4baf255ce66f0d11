/*
 * Decides how the launch screen moves on to MainActivity. Paid users, and everyone before a fixed
 * cut-off time, wait two seconds via mHandler. Others have adManager.loadSplash fill
 * mSplashContainer. onStop and onResume track whether the app went to the background while this
 * screen was up, and if so let ADManager send the user on when they return.
 */
package com.bralerix.watemark.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bralerix.watemark.MainActivity;
import com.bralerix.watemark.R;
import com.bralerix.watemark.ad.ADManager;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.util.DateUtil;
import com.bralerix.watemark.util.PreferenceHelper;

public class SplashActivity extends BaseActivity {
    public FrameLayout mSplashContainer;
    private boolean isCurrentRunningForeground = true;
    /**
     * Any message, whatever its code, opens MainActivity and closes this screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    };

    private ADManager adManager;

    @Override
    protected int initLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        mSplashContainer = findViewById(R.id.splash_container);
        adManager = ADManager.getInstance();
    }

    @Override
    protected void initData() {
        boolean result = PreferenceHelper.get(mContext, "water_data", "pay_result", false);
        if (result) {
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            long currentTimeStamp = System.currentTimeMillis();
            long startTime = DateUtil.commonChangeUnixDate("yyyy-MM-dd", "2022-03-24");
            // The cut-off is in seconds, so it is multiplied by 1000 to match the millisecond
            // clock.
            if (currentTimeStamp > startTime * 1000L) {
                adManager.loadSplash(mContext, "2022-03-24", mSplashContainer, this);
            } else {
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }
        }
    }


    @Override
    protected void onResume() {
        // Only a return after a stop that left the app in the background hands control to
        // goToMainActivity.
        if (!isCurrentRunningForeground && adManager.mForceGoMain) {
            adManager.goToMainActivity(mSplashContainer, this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked after the stop. If no foreground process of this app remains, the flag tells
        // ADManager to move on at the next resume.
        isCurrentRunningForeground = isRunningForeground();
        if (!isCurrentRunningForeground) {
            adManager.mForceGoMain = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing pending messages keeps the delayed start of MainActivity, and anything queued
        // on the manager's handler, from firing after this screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        adManager.mHandler.removeCallbacksAndMessages(null);
    }


    /*
     * 屏蔽Home键，其余按键交给父类处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Home is consumed by returning true, while Back and every other key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 判断程序是否在前台运行
     */
    @Override
    public boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Returns true when any running process with this app's process name has foreground
        // importance.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName.equals(getApplicationInfo().processName)) {
                return true;
            }
        }
        return false;
    }
}
