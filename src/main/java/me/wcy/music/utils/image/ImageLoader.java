/*
 * Fetches and decodes an image on a background thread, but load waits on get() for the result, so
 * the calling thread is blocked until the image arrives or fails.
 */
package me.wcy.music.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载网络图片；网络请求在工作线程上进行，失败时返回 null
 */
public class ImageLoader {
    /**
     * With a single thread, concurrent load calls are served one at a time, in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public Bitmap load(final String url) {
        try {
            return EXECUTOR.submit(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    try (InputStream in = new URL(url).openStream()) {
                        return BitmapFactory.decodeStream(in);
                    }
                }
            }).get();
        } catch (Exception e) {
            // Network errors, interruption and task failures all end here as null; decodeStream
            // also returns null for data it cannot decode.
            return null;
        }
    }
}
