/*
 * Rewrite hook that videoBaseParse applies to the extracted video src.
 */
package com.bralerix.watemark.parse.callback;

public interface ConvertUrlCallback {
    /**
     * 将传入的 url 解析为无水印链接
     */
    String convertUrl(String no_watermark_url);
}
