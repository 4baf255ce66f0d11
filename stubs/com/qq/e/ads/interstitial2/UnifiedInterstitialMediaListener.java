/*
 * Stand-in for the GDT ad SDK (com.qq.e), which no registry serves; an ad service is not rebuilt
 * here. It fills every load with one plain ad, with no network, and reports the callbacks.
 */
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady(long videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(AdError adError);

    void onVideoPageOpen();

    void onVideoPageClose();
}
