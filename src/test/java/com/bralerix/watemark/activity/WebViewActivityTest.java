/*
 * Launches WebViewActivity under Robolectric with a page URL and a title and checks the whole
 * visible cycle: the title bar shows the title, the WebView is asked for that URL, and the bundled
 * page really holds that heading. It also checks that a loading dialog stays up until the
 * WebViewClient reports the page finished, and that the back icon closes the activity.
 */
package com.bralerix.watemark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralerix.watemark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsTheTermsPageWithLoadingUntilFinished() throws Exception {
        // The activity takes its page from the "url" extra and its heading from the "title" extra,
        // as the assertions below check; setup() runs it through create, start and resume before
        // anything is read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "file:///android_asset/ys.html").putExtra("title", "隐私协议");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("隐私协议", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("file:///android_asset/ys.html", shadowOf(webView).getLastLoadedUrl());
        // Robolectric's WebView only records the URL and draws nothing, so the page text is
        // checked straight from the packaged asset.
        try (InputStream page = activity.getAssets().open("ys.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("隐私协议"));
        }
        // The latest dialog is the loading dialog that the activity opened during setup.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Robolectric never finishes a page load on its own, so the test calls the activity's own
        // WebViewClient by hand; that call must close the dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/ys.html");
        assertFalse(loading.isShowing());
        // A click on the back icon must finish the activity, and isFinishing() becomes true as
        // soon as finish() has been called.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
