/*
 * Pulls a link out of shared text and follows it to its final address. getUrl is pure regex work,
 * while getRedirectUrl blocks on the network through one shared OkHttpClient.
 */
package com.bralerix.watemark.util;

import android.util.Log;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UrlUtil {
    private static final Pattern URL = Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
    /**
     * A single client serves all calls, so its connections and threads are pooled.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** The first http(s) link in a share text; empty when there is none. */
    public static String getUrl(String text) {
        Matcher matcher = URL.matcher(text == null ? "" : text);
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * Where url leads after its redirects; null when the request fails. It makes a network
     * request, so it must be called off the main thread.
     */
    public static String getRedirectUrl(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // OkHttp follows redirects by default, and response.request() is the last request
            // made, so its url is the final hop.
            return response.request().url().toString();
        } catch (IOException | IllegalArgumentException e) {
            Log.e("UrlUtil", "redirect failed: " + url, e);
            return null;
        }
    }
}
