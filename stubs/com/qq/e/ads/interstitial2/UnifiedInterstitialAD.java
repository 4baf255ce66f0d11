/*
 * Stand-in for the GDT ad SDK (com.qq.e), which no registry serves; an ad service is not rebuilt
 * here. It fills every load with one plain ad, with no network, and reports the callbacks.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.constants.LoadAdParams;

/**
 * The plain ad is received and rendered as soon as it is loaded; showing it opens and exposes it,
 * close() closes it.
 */
public class UnifiedInterstitialAD {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    /** The plain ad has no video, so no media callback comes. */
    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    /**
     * These setters keep nothing in this stub, so load params, video options and the duration
     * limit change no load. The GDT SDK applies them to its request.
     */
    public void setLoadAdParams(LoadAdParams params) {
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void loadAD() {
        main.post(() -> {
            if (destroyed) {
                return;
            }
            loaded = true;
            shown = false;
            listener.onADReceive();
            listener.onRenderSuccess();
        });
    }

    public boolean isValid() {
        return loaded && !shown && !destroyed;
    }

    public void show() {
        shown = true;
        listener.onADOpened();
        listener.onADExposure();
    }

    public void close() {
        if (shown) {
            shown = false;
            loaded = false;
            listener.onADClosed();
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
