// Stand-in for xUtils' BitmapUtils (xUtils is not served by any registry): loads an image from
// a file path or an http URL into a view, off the UI thread, keeping downloaded images in a
// disk cache under the app's cache folder.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike xUtils, which also keeps decoded bitmaps in a memory cache, every display here reads and
 * decodes the file again. onLoading is never called, so a callback sees no download progress.
 */
public class BitmapUtils {

    private final Context context;
    private final File cacheDir;
    private final BitmapDisplayConfig config = new BitmapDisplayConfig();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The uri each view waits for, so a view reused for another image skips the older one. */
    private final Map<View, String> requests = Collections.synchronizedMap(new WeakHashMap<View, String>());
    private final Object pauseLock = new Object();
    private boolean paused;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
        this.cacheDir = new File(this.context.getCacheDir(), "xBitmapCache");
    }

    public void configDefaultLoadingImage(int resId) {
        config.loadingDrawable = context.getResources().getDrawable(resId);
    }

    public void configDefaultLoadFailedImage(int resId) {
        config.loadFailedDrawable = context.getResources().getDrawable(resId);
    }

    public void configDefaultBitmapConfig(Bitmap.Config bitmapConfig) {
        config.bitmapConfig = bitmapConfig;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, BitmapLoadCallBack<T> callback) {
        final BitmapLoadCallBack<T> loadCallback = callback != null ? callback : new DefaultBitmapLoadCallBack<T>();
        requests.put(container, String.valueOf(uri));
        loadCallback.onPreLoad(container, uri, config);
        if (TextUtils.isEmpty(uri)) {
            loadCallback.onLoadFailed(container, uri, config.loadFailedDrawable);
            return;
        }
        if (config.loadingDrawable != null) {
            DefaultBitmapLoadCallBack.show(container, config.loadingDrawable);
        }
        executor.execute(() -> {
            waitWhilePaused();
            BitmapLoadFrom from = BitmapLoadFrom.URI;
            Bitmap bitmap = null;
            try {
                File file;
                if (remote(uri)) {
                    file = cacheFile(uri);
                    if (file.exists()) {
                        from = BitmapLoadFrom.DISK_CACHE;
                    } else {
                        download(uri, file);
                    }
                } else {
                    file = localFile(uri);
                }
                bitmap = decode(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            final BitmapLoadFrom source = from;
            mainHandler.post(() -> {
                if (!String.valueOf(uri).equals(requests.get(container))) {
                    return;
                }
                requests.remove(container);
                if (result != null) {
                    loadCallback.onLoadCompleted(container, uri, result, config, source);
                } else {
                    loadCallback.onLoadFailed(container, uri, config.loadFailedDrawable);
                }
            });
        });
    }

    /** The cached copy of an image downloaded from this uri, or the local image itself; else null. */
    public File getBitmapFileFromDiskCache(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        File file = remote(uri) ? cacheFile(uri) : localFile(uri);
        return file.exists() ? file : null;
    }

    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int max = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= max || options.outHeight / (sample * 2) >= max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = config.bitmapConfig;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static boolean remote(String uri) {
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    private static File localFile(String uri) {
        return new File(uri.startsWith("file://") ? uri.substring(7) : uri);
    }

    private File cacheFile(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void download(String uri, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            target.getParentFile().mkdirs();
            File part = new File(target.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                in.transferTo(out);
            }
            part.renameTo(target);
        } finally {
            connection.disconnect();
        }
    }
}
