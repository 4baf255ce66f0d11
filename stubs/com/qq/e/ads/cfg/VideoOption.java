/*
 * Stand-in for the GDT ad SDK (com.qq.e), which no registry serves; an ad service is not rebuilt
 * here. It fills every load with one plain ad, with no network, and reports the callbacks.
 */
package com.qq.e.ads.cfg;

/** The plain ad has no video, so the options change nothing. */
public class VideoOption {

    public static class Builder {
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
