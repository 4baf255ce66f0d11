/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves; an ad
 * service is not rebuilt here. It serves one plain ad with no network: loading always succeeds,
 * and showing reports the show, complete, reward and close callbacks in that order. The splash ad
 * is a plain view shown for SPLASH_MS.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public static final long SPLASH_MS = 3000;
    private final Context context;

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * The slot and timeoutMs are ignored in this stub, so onError and onTimeout never come. The
     * Pangle SDK fetches the ad over the network and can report either one.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
        main.post(() -> listener.onSplashAdLoad(new PlainSplashAd()));
    }

    private class PlainSplashAd implements TTSplashAd {
        private final TextView view = new TextView(context);

        PlainSplashAd() {
            view.setText("广告");
            view.setTextSize(32);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xFF1565C0);
            view.setGravity(Gravity.CENTER);
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    listener.onAdShow(v, 0);
                    // Only onAdShow and then onAdTimeOver are ever sent here, since the plain view
                    // has no skip or click handling. The Pangle splash can also report onAdSkip
                    // and onAdClicked.
                    main.postDelayed(listener::onAdTimeOver, SPLASH_MS);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        main.post(() -> {
            listener.onRewardVideoAdLoad(new PlainRewardVideoAd());
            listener.onRewardVideoCached();
        });
    }

    private class PlainRewardVideoAd implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
            main.post(() -> {
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, scenesName, 0, "");
                listener.onAdClose();
            });
        }
    }
}
