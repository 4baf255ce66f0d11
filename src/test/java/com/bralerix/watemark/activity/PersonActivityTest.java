/*
 * Drives the profile screen under Robolectric. Each test builds PersonActivity afresh through
 * open(), taps one row and checks the started Intent, toast, dialog or stored preferences. Values
 * written with PreferenceHelper stay in place across open() calls within a test, so a second
 * screen in the same test sees what the first test step stored. The login test chains
 * WXEntryActivity, a local HttpServer and the https redirect in HttpsToLocal, whose factory stays
 * installed for the rest of the JVM once set.
 */
package com.bralerix.watemark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.Waits;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.util.PreferenceHelper;
import com.bralerix.watemark.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {
    /**
     * Application context whose preferences are the ones the screens read, as the member test
     * shows by writing here and then opening the screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private PersonActivity open() {
        // setup() runs create, start, resume and visible, so views and click listeners are ready
        // when this returns.
        return Robolectric.buildActivity(PersonActivity.class).setup().get();
    }

    private String nextStarted(PersonActivity activity) {
        // Takes the next recorded start request; it throws a NullPointerException when nothing was
        // started, so use it only where a start is expected.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsMemberStateAndOpensOrderOnlyForNonMembers() {
        PersonActivity activity = open();
        TextView tvVip = activity.findViewById(R.id.tv_vip);
        // Fresh preferences hold no pay_result, so the row offers membership and the day count
        // stays hidden.
        assertEquals("开通会员", tvVip.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_day).getVisibility());
        activity.findViewById(R.id.rl_vip).performClick();
        assertEquals(OrderActivity.class.getName(), nextStarted(activity));

        // pay_result true with save_data 2 puts the screen in member mode; the assertions below
        // tie save_data 2 to the 365天会员 text.
        PreferenceHelper.put(context, "water_data", "pay_result", true);
        PreferenceHelper.put(context, "water_data", "save_data", 2);
        PreferenceHelper.put(context, "user_data", "nickname", "小明");
        // Reopened so the new preference values are read during setup.
        activity = open();
        assertEquals("我的会员", ((TextView) activity.findViewById(R.id.tv_vip)).getText().toString());
        assertEquals("365天会员", ((TextView) activity.findViewById(R.id.tv_day)).getText().toString());
        assertEquals("小明", ((TextView) activity.findViewById(R.id.tv_username)).getText().toString());
        activity.findViewById(R.id.rl_vip).performClick();
        // For members the tap starts nothing and getNextStartedActivity returns null, which is why
        // nextStarted is not used here.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clearCacheShowsLoadingThenDone() {
        PersonActivity activity = open();
        activity.findViewById(R.id.rl_clear).performClick();
        // The loading dialog is already showing right after the tap, before any queued work has
        // run.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Advancing the paused main looper by two seconds runs the delayed dismissal and toast;
        // only an upper bound on the delay is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastAskedForOffTheMainThreadShows() throws Exception {
        // Resets BaseActivity's static toast field so this run starts with none cached and
        // showToast has to build one from the worker thread.
        ReflectionHelpers.setStaticField(BaseActivity.class, "toast", null);
        PersonActivity activity = open();
        Thread worker = new Thread(() -> activity.showToast("头像图片获取失败"));
        worker.setDaemon(true);
        worker.start();
        // A capped join plus the isAlive check turns a blocked worker into a failed assertion
        // instead of a hung test.
        worker.join(5000);
        assertFalse(worker.isAlive());
        // Runs whatever the worker posted to the main looper before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("头像图片获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactCopiesTheSupportAddress() {
        PersonActivity activity = open();
        activity.findViewById(R.id.rl_call).performClick();
        // Robolectric's clipboard service keeps the clip the tap stored; item 0 holds the copied
        // text.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsAndFeedbackLinksOpenTheirScreens() {
        PersonActivity activity = open();
        activity.findViewById(R.id.tv_fw).performClick();
        // The policy rows start a screen carrying url and title extras that point into the app's
        // assets.
        Intent fw = shadowOf(activity).getNextStartedActivity();
        assertEquals("file:///android_asset/yh.html", fw.getStringExtra("url"));
        assertEquals("服务政策", fw.getStringExtra("title"));
        activity.findViewById(R.id.tv_ys).performClick();
        assertEquals("file:///android_asset/ys.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        activity.findViewById(R.id.rl_help).performClick();
        assertEquals(OpinBackActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void loginWithoutWeChatTellsTheUser() {
        // Robolectric has no WeChat client installed, so the login tap only shows a toast.
        open().findViewById(R.id.rl_login).performClick();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Plays WeChat (the login answer handed to WXEntryActivity) and its servers (on this machine,
     * reached through the https handler below): the code becomes tokens, the "getAccessToken"
     * broadcast reaches the profile, which stores and shows the nickname and avatar.
     */
    @Test
    public void loginAnswerRunsTheBroadcastChain() throws Exception {
        // Request URIs in arrival order; index 0 is the code exchange and index 1 the first call
        // made with the returned token.
        List<String> requests = new ArrayList<>();
        // Port 0 lets the OS choose a free port, read back on the next line.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestURI().toString());
            byte[] body;
            // Routing is by path suffix: code exchange, token check, user info; any other path,
            // such as the avatar, gets a 4x4 PNG.
            if (path.endsWith("access_token")) {
                body = json("{\"openid\":\"o1\",\"access_token\":\"t1\",\"refresh_token\":\"r1\",\"scope\":\"snsapi_userinfo\"}");
            } else if (path.endsWith("/sns/auth")) {
                body = json("{\"errcode\":0}");
            } else if (path.endsWith("userinfo")) {
                // The avatar URL points back at this server over plain http, so the image download
                // never goes through the https redirect.
                body = json("{\"nickname\":\"微信用户\",\"headimgurl\":\"http://127.0.0.1:" + port + "/head.png\"}");
            } else {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                body = png.toByteArray();
            }
            // Content length is the exact byte count; closing the body stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Installed while port is still -1, so the first login attempt's https request fails with
        // an IOException.
        HttpsToLocal.install();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "c1";
        // WeChat's server out of reach: the token request fails and the user is told
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        // Waits up to 10000 for the failure toast from the unreachable token request.
        Waits.until(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // From here https requests reach the local server, keeping the original path and query.
        HttpsToLocal.port = port;
        try {
            // Opened before onResp so the broadcast has a live profile screen to reach.
            PersonActivity person = open();
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            entry.onResp(resp);
            ImageView header = person.findViewById(R.id.iv_header);
            // A bitmap 4 pixels wide ties the shown drawable to the PNG served above.
            Waits.until(() -> header.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 4, 10000);
            assertEquals("微信用户", ((TextView) person.findViewById(R.id.tv_username)).getText().toString());
            assertEquals("微信用户", PreferenceHelper.get(context, "user_data", "nickname", ""));
            assertTrue(requests.get(0).contains("code=c1"));
            assertTrue(requests.get(1).contains("access_token=t1&openid=o1"));
        } finally {
            // Resetting port in finally restores the failing mode for later tests, since the
            // factory itself cannot be taken out of URL.
            HttpsToLocal.port = -1;
            server.stop(0);
        }
    }

    /**
     * UTF-8 keeps the Chinese nickname intact and makes body.length the true byte count.
     */
    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Sends https requests to the test's server while port is set. */
    static class HttpsToLocal {
        /**
         * volatile because the handler reads it on whatever thread opens a connection while the
         * test thread writes it.
         */
        static volatile int port = -1;
        /**
         * Guarded by synchronized install; URL accepts a stream handler factory only once per JVM
         * and throws an Error on a second call.
         */
        private static boolean installed;

        static synchronized void install() {
            if (installed) {
                return;
            }
            installed = true;
            // Returning null for other protocols leaves http and the rest on their default
            // handlers, which lets the rewritten http URL open normally.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (port < 0) {
                        throw new IOException("no network in tests");
                    }
                    return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
                }
            });
        }
    }
}
