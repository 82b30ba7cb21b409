/*
 * Sends url-encoded form POSTs on a shared thread pool and hands the outcome back to the caller on
 * the main thread. The request body comes from ZalbeZoUtil.spliceParam. Each request reports once:
 * onSuccess with the body, or onFaile with a reason.
 */
package com.zalbezo.tool;

import android.os.Handler;
import android.os.Looper;

import com.zalbezo.gp.listener.OnCallBackListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EyouHttpUtil {
    /**
     * A cached pool gives each request an idle thread or a new one, so requests never wait behind
     * each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** A form POST off the main thread; the reply body (HTTP 200) or the failure comes back on the main thread. */
    public static void post(final String url, final Map<String, String> params, final OnCallBackListener callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(ZalbeZoUtil.spliceParam(params).getBytes("UTF-8"));
                    }
                    int code = conn.getResponseCode();
                    // This is recorded before the status check so that a non-200 reply reaches
                    // onFaile as its status code; for example, a 404 gives "404".
                    error = String.valueOf(code);
                    if (code == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        try (InputStream in = conn.getInputStream()) {
                            byte[] b = new byte[4096];
                            // Copies the reply in 4096-byte chunks until read reports no more
                            // data.
                            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                        }
                        // A 200 reply with an empty body gives "" rather than null, so it still
                        // counts as success.
                        body = buf.toString("UTF-8");
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Any failure replaces the status with the exception text and leaves body
                    // null. Examples are a timeout after the 10-second limits or a malformed URL.
                    error = e.toString();
                }
                final String result = body;
                final String failure = error;
                // Posting to the main looper lets the callbacks touch views. A non-null result is
                // the only test for success.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFaile(failure);
                        }
                    }
                });
            }
        });
    }
}
