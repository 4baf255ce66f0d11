/*
 * Common base for the app's activities. onCreate registers the activity with ActivityCollector and
 * AppManager, locks the orientation, sets the layout from initLayout and then calls initView and
 * initData in that order, and onDestroy undoes both registrations. Between those points it
 * collects RxJava subscriptions for disposal in one call, swaps fragments in a container by hiding
 * and showing them, keeps the font scale at its default, and offers toast, soft keyboard, click
 * filtering and foreground-check helpers.
 */
package com.bralerix.watemark.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bralerix.watemark.util.AppManager;
import com.bralerix.watemark.widget.StatusBarCompat;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseActivity extends AppCompatActivity {

    public Activity mActivity;
    public Context mContext;
    /**
     * Built from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();
    private boolean isAllowScreenRoate = true; // 默认不是横屏
    /**
     * Holds every Disposable passed to subscribe until unsubscribe disposes them together.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();// 管理订阅事件的容器
    /**
     * The fragment switchContent treats as visible; every call overwrites it, even when nothing is
     * committed.
     */
    protected Fragment mCurrFragment;
    /**
     * Static, so one Toast is shared by every activity and a new message replaces the text of the
     * one already created.
     */
    private static Toast toast = null;

    protected abstract int initLayout();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        ActivityCollector.addActivity(this);
        AppManager.getInstance().addActivity(this);
        // The layout is set before initView so its views can be found there, and initData runs
        // last so it can rely on them.
        setContentView(initLayout());
        // The flag is read here, so setAllowScreenRoate only has an effect when a subclass calls
        // it before super.onCreate.
        if (!isAllowScreenRoate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
        }
        initView();
        initData();
    }

    /**
     * 订阅
     */
    public void subscribe(Disposable disposable) {
        mDisposables.add(disposable);
    }

    /**
     * 取消订阅
     */
    public void unsubscribe() {
        // The guard makes a second call do nothing once the container is disposed.
        if (mDisposables != null && !mDisposables.isDisposed()) {
            mDisposables.dispose();
            mDisposables.clear();
        }
    }

    /**
     * 设置屏幕方向：true 为竖屏，false 为横屏（在 onCreate 中生效）
     */

    public void setAllowScreenRoate(boolean isAllowScreenRoate) {
        this.isAllowScreenRoate = isAllowScreenRoate;
    }


    /**
     * Colours the status bar through StatusBarCompat, then makes the TextView with viewId full
     * width and exactly the status bar's height so it acts as a spacer under the bar.
     */
    protected void setStatusBarColor(int viewId, int statusColor) {
        StatusBarCompat.compat(this, statusColor);
        TextView mTextView = findViewById(viewId);
        ViewGroup.LayoutParams layoutParams = mTextView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = StatusBarCompat.getStatusBarHeight(this);
        mTextView.setLayoutParams(layoutParams);
    }

    // 切换fragment事件处理
    protected void switchContent(Fragment toFragment, int container) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager
                .beginTransaction();
        // With no current fragment nothing is committed and toFragment is only recorded; passing
        // the current fragment again also commits nothing.
        if (mCurrFragment != null) {
            if (mCurrFragment != toFragment) {
                // A fragment not yet added is added to container while the old one is hidden; one
                // already added is just shown, so hidden fragments keep their views.
                if (!toFragment.isAdded()) {
                    transaction.hide(mCurrFragment)
                            .add(container, toFragment)
                            .commitAllowingStateLoss();
                } else {
                    transaction.hide(mCurrFragment)
                            .show(toFragment).commitAllowingStateLoss();
                }
            }
        }
        mCurrFragment = toFragment;
    }

    /**
     * Inner class, so each instance needs an enclosing activity.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private long lastClickTime;
        private static final int MIN_CLICK_DELAY_TIME = 1000;

        public abstract void onSingleClick(View v);

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            // Only accepted clicks move lastClickTime: accepted at 5000 ms, a click at 5600 is
            // dropped (600 < 1000) and one at 6000 passes (1000 is not below 1000).
            if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
                return;
            }
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }

    /**
     * Forwards every click to onMultiClick with no time filtering.
     */
    public abstract class OnMultiClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onMultiClick(v);
        }

        public abstract void onMultiClick(View v);
    }

    /**
     * 恢复字体大小任然为系统默认字体大小100％
     */
    @Override
    public Resources getResources() {
        // This runs on every call, and setToDefaults resets the whole Configuration, not only the
        // font scale, before it is applied to the shared Resources.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @SuppressLint("ShowToast")
    public void showToast(String msg) {
        // The first call creates the toast with this activity's context; later calls only change
        // its text, and show is posted to the UI thread.
        try {
            if (toast == null) {
                toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            });
        } catch (Exception e) {
            // A thread without a looper cannot make a toast, so the UI thread makes this one.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        if (this.getCurrentFocus() != null && imm != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    public void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null && imm != null) {
            // Same focus requirement as hideSoftInput.
            imm.showSoftInputFromInputMethod(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations in onCreate: removal from ActivityCollector, then
        // AppManager.finishActivity for this activity.
        ActivityCollector.removeActivity(this);
        AppManager.getInstance().finishActivity(this);
    }

    public void finishAll() {
        // Delegates to ActivityCollector, which holds the activities registered in onCreate.
        ActivityCollector.finishAll();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 判断应用是否在前台运行
     */
    public boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
        // The app's process name is matched, and true comes only when that process reports
        // IMPORTANCE_FOREGROUND.
        String packageName = getApplicationInfo().processName;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
