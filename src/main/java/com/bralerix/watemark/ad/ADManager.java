package com.bralerix.watemark.ad;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * Loads the ads that unpaid users see. The rewarded video is kept here until a screen shows it;
 * mIsLoaded says whether it may be shown yet.
 */
public class ADManager {
    private static final String TAG = "ADManager";
    private static final String REWARD_CODE_ID = "YOUR_REWARD_CODE_ID";
    private static ADManager instance;

    public TTRewardVideoAd mttRewardVideoAd;
    public boolean mIsLoaded;

    public static synchronized ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }
        return instance;
    }

    public void loadRewardVideoAd(Context context) {
        mIsLoaded = false;
        AdSlot slot = new AdSlot.Builder().setCodeId(REWARD_CODE_ID).build();
        new TTAdNative(context).loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "reward video load failed: " + code + " " + message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mttRewardVideoAd = ad;
            }

            @Override
            public void onRewardVideoCached() {
                mIsLoaded = true;
            }
        });
    }
}
