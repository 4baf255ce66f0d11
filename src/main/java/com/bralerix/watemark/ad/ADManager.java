/*
 * A process-wide singleton that drives the splash ad and preloads a rewarded video. loadSplash
 * arms a fallback timer on mHandler, and a loaded ad cancels that timer and takes over the
 * container. Every ending (error, SDK timeout, skip, time over, fallback) goes through
 * goToMainActivity, which stops after the first call. The rewarded ad object arrives before its
 * media is cached, and mIsLoaded turns true only when caching finishes.
 */
package com.bralerix.watemark.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bralerix.watemark.MainActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * Loads the ads that unpaid users see. The splash ad leads on to MainActivity when it ends or
 * fails (or on return, with mForceGoMain, when the app went to the background meanwhile). The
 * rewarded video is kept here until a screen shows it; mIsLoaded says whether it may be shown yet.
 */
public class ADManager {
    private static final String TAG = "ADManager";
    private static final String REWARD_CODE_ID = "YOUR_REWARD_CODE_ID";
    /** How long the splash waits for an ad before going on. */
    private static final int SPLASH_TIMEOUT_MS = 5000;
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls share one object.
     */
    private static ADManager instance;

    public TTRewardVideoAd mttRewardVideoAd;
    /**
     * Cleared at the start of each reward load and set only by onRewardVideoCached.
     */
    public boolean mIsLoaded;
    /**
     * Reset by every loadSplash and set when the splash ad is clicked.
     */
    public boolean mForceGoMain;
    /**
     * Bound to the main looper, so the fallback runs on the UI thread even when loadSplash is
     * called from another thread.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }
        return instance;
    }

    public void loadSplash(Context context, String codeId, final FrameLayout container, final Activity activity) {
        mForceGoMain = false;
        // Both this timer and the SDK's own timeout use SPLASH_TIMEOUT_MS. Whichever fires first
        // leads to MainActivity, unless an ad has loaded by then.
        mHandler.postDelayed(() -> goToMainActivity(container, activity), SPLASH_TIMEOUT_MS);
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId).build();
        new TTAdNative(context).loadSplashAd(slot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "splash load failed: " + code + " " + message);
                goToMainActivity(container, activity);
            }

            @Override
            public void onTimeout() {
                goToMainActivity(container, activity);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // Clearing every pending post on this handler drops the fallback timer, so a
                // loaded ad can play past the timeout.
                mHandler.removeCallbacksAndMessages(null);
                container.removeAllViews();
                container.addView(ad.getSplashView());
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // The flag only records the click; this listener does not leave the
                        // splash.
                        mForceGoMain = true;
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "splash shown");
                    }

                    @Override
                    public void onAdSkip() {
                        goToMainActivity(container, activity);
                    }

                    @Override
                    public void onAdTimeOver() {
                        goToMainActivity(container, activity);
                    }
                });
            }
        }, SPLASH_TIMEOUT_MS);
    }

    /** Leaves the splash for the home screen, once. */
    public void goToMainActivity(FrameLayout container, Activity activity) {
        // An earlier timer is cancelled no matter which path arrives first.
        mHandler.removeCallbacksAndMessages(null);
        // The first call finishes the activity, so a later call (for example, a skip after the
        // timer fired) returns here and MainActivity starts only once.
        if (activity.isFinishing()) {
            return;
        }
        // The next screen is started before this one is finished, so the task is never left empty.
        activity.startActivity(new Intent(activity, MainActivity.class));
        container.removeAllViews();
        activity.finish();
    }

    public void loadRewardVideoAd(Context context) {
        // A failed load leaves mIsLoaded false and does not clear an earlier mttRewardVideoAd.
        mIsLoaded = false;
        AdSlot slot = new AdSlot.Builder().setCodeId(REWARD_CODE_ID).build();
        new TTAdNative(context).loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "reward video load failed: " + code + " " + message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad object can exist here while mIsLoaded is still false.
                mttRewardVideoAd = ad;
            }

            @Override
            public void onRewardVideoCached() {
                mIsLoaded = true;
            }
        });
    }
}
