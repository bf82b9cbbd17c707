package com.tellelin.android.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.rest.RestClientManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton of the Volley image loaders. They share one bitmap cache and the request queue of
 * RestClientManager, and each request carries the user's bearer.
 */
public class NetworkImageManager {

    private static final int NB_IMAGES_IN_CACHE = 50;
    private static final int LONG_TIMEOUT_MS = 30000;

    private static NetworkImageManager instance;

    private final Context context;
    private final ImageLoader.ImageCache imageCache;
    private ImageLoader imageLoader;
    private ImageLoader imageLoaderWithTimeout;

    private NetworkImageManager(Context context) {
        this.context = context.getApplicationContext();
        final LruCache<String, Bitmap> cache = new LruCache<>(NB_IMAGES_IN_CACHE);
        imageCache = new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        };
    }

    /**
     * RestClientManager makes this one while it is made itself, so the queue is only asked for
     * when a loader is.
     */
    public static NetworkImageManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkImageManager(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new BearerImageLoader(null, null, null);
        }
        return imageLoader;
    }

    public ImageLoader getImageLoaderWithTimeout() {
        if (imageLoaderWithTimeout == null) {
            imageLoaderWithTimeout = new BearerImageLoader(null, null, new DefaultRetryPolicy(LONG_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        return imageLoaderWithTimeout;
    }

    /**
     * A new loader whose requests also report to the two listeners.
     */
    public ImageLoader createImageLoader(Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        return new BearerImageLoader(listener, errorListener, null);
    }

    private class BearerImageLoader extends ImageLoader {
        private final Response.Listener<Bitmap> listener;
        private final Response.ErrorListener errorListener;
        private final DefaultRetryPolicy retryPolicy;

        BearerImageLoader(Response.Listener<Bitmap> listener, Response.ErrorListener errorListener,
                          DefaultRetryPolicy retryPolicy) {
            super(RestClientManager.getInstance(context).getRequestQueue(), imageCache);
            this.listener = listener;
            this.errorListener = errorListener;
            this.retryPolicy = retryPolicy;
        }

        @Override
        protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                                   ImageView.ScaleType scaleType, final String cacheKey) {
            Request<Bitmap> request = new ImageRequest(requestUrl, bitmap -> {
                onGetImageSuccess(cacheKey, bitmap);
                if (listener != null) {
                    listener.onResponse(bitmap);
                }
            }, maxWidth, maxHeight, scaleType, Bitmap.Config.ARGB_8888, error -> {
                onGetImageError(cacheKey, error);
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>(super.getHeaders());
                    headers.put("Authorization", UserManager.getInstance(context).getFullBearerAuthString());
                    return headers;
                }
            };
            if (retryPolicy != null) {
                request.setRetryPolicy(retryPolicy);
            }
            return request;
        }
    }
}
