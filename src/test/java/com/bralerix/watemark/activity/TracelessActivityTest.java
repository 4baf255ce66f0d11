/*
 * Feeds pasted share text to TracelessActivity and plays every outside party locally. One
 * HttpServer answers the share links, landing pages and video redirect, and paste() stands in for
 * the WebView by fetching the page itself and handing its HTML to the kweb bridge. The share
 * number in the path steers the server: 1 leads to a page with a reachable video, 2 to a page with
 * none, 3 to a page whose video uses an ftp URL. pay_result is set true before taps so the
 * membership dialog does not intercept them.
 */
package com.bralerix.watemark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.Waits;
import com.bralerix.watemark.util.ClipboardUtil;
import com.bralerix.watemark.util.PreferenceHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TracelessActivityTest {
    private HttpServer server;
    private String base;
    private TracelessActivity activity;

    @Before
    public void shareServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // base carries the chosen port, so pasted links and expected URLs always match this
        // server.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Share paths answer with a 302 to their page; /play/v.mp4 redirects to /media/v.mp4,
            // the final address the tests expect.
            String location = path.startsWith("/douyin.com/share/1") ? "/page"
                    : path.startsWith("/douyin.com/share/2") ? "/empty" : path.startsWith("/douyin.com/share/3") ? "/bad"
                    : path.equals("/play/v.mp4") ? "/media/v.mp4" : null;
            // Only /page and /bad carry a video tag: /page points at /playwm/v.mp4, /bad at an ftp
            // URL.
            String src = path.equals("/page") ? base + "/playwm/v.mp4" : path.equals("/bad") ? "ftp://none/v.mp4" : null;
            String body = src != null ? "<html><body><video src=\"" + src + "\"></video></body></html>"
                    : "<html><body>nothing here</body></html>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            if (location != null) {
                exchange.getResponseHeaders().set("Location", base + location);
            }
            // 302 where a Location was set, 404 for any /playwm path, otherwise 200. For share 1
            // the page names /playwm/v.mp4, which answers 404, so the /media/v.mp4 result asserted
            // later can only come from requesting /play/v.mp4 and following its redirect.
            exchange.sendResponseHeaders(location != null ? 302 : path.startsWith("/playwm") ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Built once per test, after the server is listening.
        activity = Robolectric.buildActivity(TracelessActivity.class).setup().get();
    }

    @After
    public void stop() {
        // stop(0) frees the port without waiting for open exchanges.
        server.stop(0);
    }

    /** Pastes the text, taps 开始编辑, and once the page loads plays the WebView handing over its HTML. */
    private void paste(String text, String expectedPage) throws Exception {
        PreferenceHelper.put(activity, "water_data", "pay_result", true);
        ((EditText) activity.findViewById(R.id.editText)).setText(text);
        // The tap loads the resolved page into KWebView; nothing renders under Robolectric, so
        // only the last loaded URL is watched.
        activity.findViewById(R.id.tv_turn).performClick();
        KWebView webView = activity.findViewById(R.id.webView);
        Waits.until(() -> expectedPage.equals(shadowOf(webView).getLastLoadedUrl()), 10000);
        String html;
        // Fetches the same page over plain http on the test thread to get the HTML the page script
        // would have sent.
        try (InputStream in = new URL(expectedPage).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        KWebView.HtmlBridge bridge = (KWebView.HtmlBridge) shadowOf(webView).getJavascriptInterface("kweb");
        // Called from its own thread, as WebView calls a JavaScript interface off the main thread;
        // join caps the wait at 10 s.
        Thread scriptThread = new Thread(() -> bridge.onHtml(html));
        scriptThread.start();
        scriptThread.join(10000);
    }

    @Test
    public void shareLinkResolvesToTheVideoAndOpensIt() throws Exception {
        // The link sits inside surrounding words with a trailing slash, so the activity has to
        // pick it out of the text.
        paste("看看这个视频 " + base + "/douyin.com/share/1/ 复制此链接", base + "/page");
        TextView result = activity.findViewById(R.id.tvResult);
        // Waits for the result text, then checks it followed the redirect to /media/v.mp4.
        Waits.until(() -> result.getText().length() > 0, 10000);
        assertEquals(base + "/media/v.mp4", result.getText().toString());
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(base + "/media/v.mp4", play.getStringExtra("video_url"));
        result.performClick();
        assertEquals(base + "/media/v.mp4", ClipboardUtil.getClipboardText(activity));
    }

    @Test
    public void pageWithoutVideoReportsAndOpensNothing() throws Exception {
        paste(base + "/douyin.com/share/2", base + "/empty");
        // Drains main-thread posts so any result or navigation would already have happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) activity.findViewById(R.id.tvResult)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The busy label is still there: a page without a video leaves the button as the tap set
        // it.
        assertEquals("编辑中...", ((TextView) activity.findViewById(R.id.tv_turn)).getText().toString());
    }

    @Test
    public void failuresGiveTheButtonBack() throws Exception {
        TextView turn = activity.findViewById(R.id.tv_turn);
        // the page's video can't be reached: the parser reports it
        paste(base + "/douyin.com/share/3", base + "/bad");
        // The ftp src makes the parse fail, and the button comes back enabled with its start
        // label.
        Waits.until(turn::isEnabled, 10000);
        assertEquals("开始编辑", turn.getText().toString());
        // the share link itself leads nowhere
        server.stop(0);
        // With the server stopped, the link still in the field fails at its first request.
        turn.performClick();
        assertEquals("编辑中...", turn.getText().toString());
        Waits.until(turn::isEnabled, 10000);
        assertEquals("开始编辑", turn.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void textWithoutLinkIsRefused() {
        PreferenceHelper.put(activity, "water_data", "pay_result", true);
        ((EditText) activity.findViewById(R.id.editText)).setText("没有链接的文字");
        activity.findViewById(R.id.tv_turn).performClick();
        // Text holding no URL is refused before any request.
        assertEquals("未找到分享链接", ShadowToast.getTextOfLatestToast());
        // a link of a site that no parser reads
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.editText)).setText(base + "/other.com/share/1");
        activity.findViewById(R.id.tv_turn).performClick();
        assertEquals("未找到分享链接", ShadowToast.getTextOfLatestToast());
        assertEquals("开始编辑", ((TextView) activity.findViewById(R.id.tv_turn)).getText().toString());
    }

    @Test
    public void unpaidUserIsSentToMembership() {
        // No pay_result is set here, so the tap shows the membership dialog, whose tv_look leads
        // to OrderActivity.
        activity.findViewById(R.id.tv_turn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_look).performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clipboardPrefillsOnlySupportedLinks() {
        EditText editText = activity.findViewById(R.id.editText);
        ClipboardUtil.setPrimaryClip(activity, "随便一段话");
        // The focus callback is invoked directly so the clipboard is checked on demand; plain text
        // leaves the field empty.
        activity.onWindowFocusChanged(true);
        assertEquals("", editText.getText().toString());
        ClipboardUtil.setPrimaryClip(activity, "https://v.douyin.com/abc/");
        activity.onWindowFocusChanged(true);
        // A supported link is copied into the field unchanged.
        assertEquals("https://v.douyin.com/abc/", editText.getText().toString());
    }
}
