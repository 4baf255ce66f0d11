/*
 * Parser contract plus a shared routine: a platform parser hands over page HTML and an optional
 * URL rewrite, and the routine reports the final video URL or an error through ParseCallback while
 * returning whether it succeeded. A null callback is allowed; only the return value is then seen.
 */
package com.bralerix.watemark.parse;

import android.text.TextUtils;

import com.bralerix.watemark.parse.callback.ConvertUrlCallback;
import com.bralerix.watemark.parse.callback.ParseCallback;
import com.bralerix.watemark.parse.error.ParseError;
import com.bralerix.watemark.util.UrlUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public interface Parser {

    boolean parseHtml(String html, final ParseCallback callback);

    default boolean videoBaseParse(String html, final ParseCallback callback, final ConvertUrlCallback urlCallback) {
        Document document = Jsoup.parse(html);
        if (document == null) {
            if (callback != null) {
                callback.error(ParseError.HTML_CONTENT_NULL);
            }
            return false;
        }
        Elements video = document.getElementsByTag("video");
        if (video == null) {
            if (callback != null) {
                callback.error(ParseError.VIDEO_TAG_NULL);
            }
            return false;
        }
        // Jsoup returns the src of the first matched video element that has one, or an empty
        // string when none does.
        String videoUrl = video.attr("src");
        // An empty src returns false without calling the callback, unlike the other failures.
        if (TextUtils.isEmpty(videoUrl)) {
            return false;
        }
        // The platform rewrite runs first, so UrlUtil.getRedirectUrl receives the converted URL.
        if (urlCallback != null) {
            videoUrl = urlCallback.convertUrl(videoUrl);
        }
        videoUrl = UrlUtil.getRedirectUrl(videoUrl);
        if (TextUtils.isEmpty(videoUrl)) {
            if (callback != null) {
                callback.error(ParseError.REDIRECT_URL_NULL);
            }
            return false;
        }
        if (callback != null) {
            callback.success(videoUrl);
        }
        return true;

    }
}
