// Stand-in for afinal's FinalHttp, written from the app's callers: post() sends a real HTTP POST
// through HttpURLConnection on a background thread (the JVM's http.proxyHost/http.proxyPort decide
// where http:// requests go; no proxy is set here). onStart() runs at once on the caller's thread,
// then onSuccess(body) or onFailure(error, HTTP status or 0 for an I/O error, message) on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {
    /** Shared with FinalBitmap; daemon threads so a finished JVM is not held open. */
    static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "afinal-stand-in");
        t.setDaemon(true);
        return t;
    });
    private int timeout = 15000;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    @SuppressWarnings("unchecked")
    public void post(final String url, final AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
        cb.onStart();
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(timeout);
                c.setReadTimeout(timeout);
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                params.writeTo(c);
                final int code = c.getResponseCode();
                final String body = read(code / 100 == 2 ? c.getInputStream() : c.getErrorStream());
                c.disconnect();
                if (code / 100 == 2) {
                    main.post(() -> cb.onSuccess(body));
                } else {
                    main.post(() -> cb.onFailure(new IOException("HTTP " + code), code, body));
                }
            } catch (final Exception e) { // I/O errors, and a bad url
                main.post(() -> cb.onFailure(e, 0, String.valueOf(e.getMessage())));
            }
        });
    }

    static byte[] bytes(InputStream in) throws IOException {
        if (in == null) return new byte[0];
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            s.transferTo(out);
            return out.toByteArray();
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(bytes(in), StandardCharsets.UTF_8);
    }
}
