/*
 * Stand-in for the GDT ad SDK (com.qq.e), which no registry serves; an ad service is not rebuilt
 * here. It fills every load with one plain ad, with no network, and reports the callbacks.
 */
package com.qq.e.comm.constants;

import java.util.Map;

/** The plain ad is the same for every request, so the extra data goes nowhere. */
public class LoadAdParams {

    public void setDevExtra(Map<String, String> devExtra) {
    }
}
