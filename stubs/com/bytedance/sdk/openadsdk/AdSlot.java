/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves; an ad
 * service is not rebuilt here. It serves one plain ad with no network: loading always succeeds,
 * and showing reports the show, complete, reward and close callbacks in that order.
 */
package com.bytedance.sdk.openadsdk;

/** Every slot gets the same plain ad, so the code id is not kept. */
public class AdSlot {

    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
