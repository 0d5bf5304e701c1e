// Stand-in for afinal's FinalBitmap, written from the app's callers: display() shows the loading
// image, fetches the URL with a GET on a background thread, decodes it with BitmapFactory and sets
// it on the ImageView on the main thread; the fail image on an error or a null/empty url.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {
    /** The url each view was last asked to show (main thread only), so a late answer for a recycled view is dropped. */
    private static final Map<View, String> WANTED = new WeakHashMap<>();
    private int loadingImage;
    private int failImage;

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public FinalBitmap configLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public FinalBitmap configLoadfailImage(int resId) {
        failImage = resId;
        return this;
    }

    public void display(View imageView, final String url) {
        final ImageView view = (ImageView) imageView;
        WANTED.put(view, url);
        if (url == null || url.isEmpty()) {
            if (failImage != 0) view.setImageResource(failImage);
            return;
        }
        if (loadingImage != 0) view.setImageResource(loadingImage);
        final int fail = failImage;
        final Handler main = new Handler(Looper.getMainLooper());
        FinalHttp.POOL.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                if (c.getResponseCode() / 100 == 2) {
                    byte[] data = FinalHttp.bytes(c.getInputStream());
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                c.disconnect();
            } catch (Exception ignored) {
                // shown as the fail image below
            }
            final Bitmap result = bitmap;
            main.post(() -> {
                if (!url.equals(WANTED.get(view))) return;
                if (result != null) view.setImageBitmap(result);
                else if (fail != 0) view.setImageResource(fail);
            });
        });
    }
}
