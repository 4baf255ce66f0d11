/*
 * Lists the reasons a page gave no video address, each with the text shown to the user.
 */
package com.bralerix.watemark.parse.error;

/**
 * Why a page gave no video address, as the user is told.
 */
public enum ParseError {
    HTML_CONTENT_NULL("页面内容为空，请重试"),
    VIDEO_TAG_NULL("页面中没有找到视频"),
    REDIRECT_URL_NULL("视频地址获取失败，请重试");

    /**
     * The user-facing message, returned unchanged by getMsg.
     */
    private final String msg;

    ParseError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
