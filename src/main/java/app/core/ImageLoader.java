/*
 * Fluent image loader: with returns a fresh instance, load stores the URL, and into does the work.
 * into resolves the URL through HttpClient.resolve, so mpg.server redirection applies to images
 * too. It then downloads and decodes on a two-thread pool and posts the bitmap to the main thread.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: 后台下载解码, 主线程设置到 ImageView
 */
public final class ImageLoader {

    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private String url;

    private ImageLoader() {
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(final ImageView imageView) {
        // A null or empty URL returns at once without queueing any work.
        if (url == null || url.isEmpty()) {
            return;
        }
        // Resolved on the caller's thread before the task is queued.
        final String imageUrl = HttpClient.resolve(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    final Bitmap bitmap;
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                    // decodeStream returns null for data it cannot decode, and then the view is
                    // left unchanged.
                    if (bitmap != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Throwable e) {
                    // Failures are only logged; the caller gets no signal and the view keeps its
                    // current image.
                    Logger.log("ImageLoader", imageUrl, e);
                }
            }
        });
    }
}
