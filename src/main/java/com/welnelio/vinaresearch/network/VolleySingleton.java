/*
 * Built lazily on the first getInstance call, which is synchronized so that concurrent first calls
 * still share one instance. The queue uses a HurlStack whose rewriter reads "api.server" on every
 * request, so a change to the property applies from the next request. The image loader runs on the
 * same queue with a small in-memory bitmap cache.
 */
package com.welnelio.vinaresearch.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welnelio.vinaresearch.MyApplication;

import java.net.URL;

/**
 * The app's one request queue and image loader. When the system property "api.server" is set
 * (for example http://127.0.0.1:40123), every request goes to that server with its path and query
 * kept; unset, URLs go out as written.
 */
public class VolleySingleton {
    private static VolleySingleton sInstance;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(MyApplication.getAppContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String server = System.getProperty("api.server");
                if (server == null || server.isEmpty()) return originalUrl;
                try {
                    URL url = new URL(originalUrl);
                    // getFile keeps the path and query but drops the scheme, host, port and any
                    // #fragment, so a request for path /a/b with query x=1 goes to the set server
                    // with /a/b?x=1 appended.
                    return server + url.getFile();
                } catch (Exception e) {
                    return originalUrl;
                }
            }
        }));
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // LruCache's default size counts entries, so at most 20 bitmaps are kept whatever
            // their size, and the least recently used is dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleySingleton getInstance() {
        if (sInstance == null) sInstance = new VolleySingleton();
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
