/*
 * Runs HTTP GETs on a new thread per call and posts each result back through an Android Handler,
 * so the caller receives it on the thread that owns the handler's Looper. Both public methods
 * share download, which reads the whole body into memory, and send, which wraps a Bundle in a
 * Message with the caller's what code. They differ on failure: sendWxAPI posts FAILED with no
 * data, while getImage posts the caller's what with a null "imgdata", so image handlers must check
 * for null.
 */
package com.bralerix.watemark.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a url off the main thread and hands the answer to a handler as message `what`.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /** The what of the message, with no data, that tells a sendWxAPI handler the request failed. */
    public static final int FAILED = -1;

    /**
     * Sends the body as text under "result", or FAILED when the request fails. The bytes are
     * read as ISO-8859-1, unchanged, so PersonActivity can turn the nickname back into UTF-8.
     */
    public static void sendWxAPI(final Handler handler, final String url, final int what) {
        new Thread(() -> {
            try {
                Bundle data = new Bundle();
                // ISO-8859-1 maps each byte to exactly one char, so no bytes are lost. For
                // example, the bytes E4 BD A0 become the chars U+00E4 U+00BD U+00A0, and
                // getBytes(ISO_8859_1) gives back the same three bytes.
                data.putString("result", new String(download(url), StandardCharsets.ISO_8859_1));
                send(handler, what, data);
            } catch (IOException e) {
                Log.e(TAG, "request failed: " + url, e);
                // An empty message carries no Bundle, so a handler that reads getData() on FAILED
                // gets an empty bundle.
                handler.sendEmptyMessage(FAILED);
            }
        }).start();
    }

    /**
     * Sends the bytes under "imgdata", null when the download failed.
     */
    public static void getImage(final Handler handler, final String url, final int what) {
        new Thread(() -> {
            Bundle data = new Bundle();
            try {
                data.putByteArray("imgdata", download(url));
            } catch (IOException e) {
                Log.e(TAG, "download failed: " + url, e);
                data.putByteArray("imgdata", null);
            }
            send(handler, what, data);
        }).start();
    }

    private static void send(Handler handler, int what, Bundle data) {
        // obtainMessage takes a Message from the pool with this handler already set as its target.
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each limit is 10 seconds, for connecting and for each wait on a read, not for the whole
        // download. A stalled server ends in SocketTimeoutException, which is an IOException, so
        // callers take their failure path.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // For HTTP error statuses (400 and above), getInputStream throws an IOException, so an
        // error page is never delivered as a result.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Runs after the stream is closed, on success and on failure alike.
            connection.disconnect();
        }
    }
}
