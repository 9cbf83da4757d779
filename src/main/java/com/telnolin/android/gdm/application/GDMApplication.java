/*
 * Sets up process-wide state when the app starts. onCreate stores the instance and application
 * context in static fields and sets up FileDownloader, so getInstance and _appContext give null
 * until it has run. The Volley request queue and image loader are built lazily on first use.
 * getImageLoader creates the queue through getRequestQueue, and both getters are synchronized on
 * the instance, so concurrent first calls create only one of each.
 */
package com.telnolin.android.gdm.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * The application: keeps the application context, sets up FileDownloader and holds the shared
 * Volley request queue and image loader.
 */
public class GDMApplication extends Application {

    private static final String TAG = GDMApplication.class.getSimpleName();

    public static Context _appContext;

    private static GDMApplication mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        _appContext = getApplicationContext();
        FileDownloader.setup(this);
    }

    public static synchronized GDMApplication getInstance() {
        return mInstance;
    }

    private synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new BitmapCache());
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A request with a null or empty tag is tagged with the class's simple name, so all
        // untagged requests share one tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * A small in-memory bitmap cache for the image loader, sized in kilobytes.
     */
    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapCache() {
            // The cache limit is an eighth of the heap limit, in kilobytes: a maxMemory of 256 MB
            // gives 262144 KB / 8 = 32768.
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entries are weighed in the same kilobyte unit as the limit: a bitmap with 4000 row
            // bytes and 500 rows counts 2000000 / 1024 = 1953.
            return value.getRowBytes() * value.getHeight() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
