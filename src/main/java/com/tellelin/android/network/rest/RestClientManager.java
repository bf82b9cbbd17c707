/*
 * Lazily created singleton for HTTP plumbing: it keeps one Volley request queue, builds OkHttp
 * clients that answer authentication challenges with the current user's bearer string, and
 * forwards image-loader requests to NetworkImageManager. getInstance must be the entry point,
 * because it attaches the image and user managers that getServerURL, the authenticator and the
 * image-loader methods use.
 */
package com.tellelin.android.network.rest;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.NetworkImageManager;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

public class RestClientManager {

    private static final String TAG = RestClientManager.class.getSimpleName();

    private static final int NB_THUMBNAIL_IN_CACHE = 100;

    private static RestClientManager mInstance;

    private Context mContext;
    private RequestQueue mRequestQueue;

    private NetworkImageManager networkImageManager;
    private UserManager userManager;

    private RestClientManager(Context context) {
        mContext = context;
        mRequestQueue = getRequestQueue();
    }

    /**
     * Only the first call constructs the instance, so later calls ignore their context argument.
     * The two managers are attached after construction because the constructor needs only the
     * context, to build the request queue.
     */
    public static RestClientManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RestClientManager(context);
            mInstance.networkImageManager =
                  NetworkImageManager.getInstance(context);
            mInstance.userManager =
                  UserManager.getInstance(context);
        }
        return mInstance;
    }

    /**
     * A new client is built on every call, so callers share no settings or connection pool. OkHttp
     * calls authenticate on a 401 challenge and authenticateProxy on a 407 proxy challenge. Both
     * resend the original request with its Authorization header replaced by the bearer string
     * UserManager returns at that moment. All three timeouts are 20 seconds.
     */
    public OkHttpClient getClient() {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setAuthenticator(new Authenticator() {

            @Override
            public Request authenticate(Proxy proxy, Response response) {
                return response.request().newBuilder()
                      .header("Authorization", userManager.getFullBearerAuthString())
                      .build();
            }

            @Override
            public Request authenticateProxy(Proxy proxy, Response response) {
                return response.request().newBuilder()
                      .header("Authorization", userManager.getFullBearerAuthString())
                      .build();
            }
        });
        httpClient.setConnectTimeout(20L, TimeUnit.SECONDS);
        httpClient.setReadTimeout(20L, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(20L, TimeUnit.SECONDS);
        return httpClient;
    }

    public ImageLoader getImageLoader() {
        return networkImageManager
              .getImageLoader();
    }

    public ImageLoader getImageLoaderWithTimeout() {
        return networkImageManager.getImageLoaderWithTimeout();
    }

    /**
     * The constructor's call creates the queue, and every later call returns that same queue.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            HurlStack hurlStack = new HurlStack();

            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext(), hurlStack);
        }
        return mRequestQueue;
    }

    /**
     * With no valid user it calls clearDataAndExit and returns an empty string, so a caller that
     * appends a path ends up with only that path.
     */
    public String getServerURL() {
        UserDTO currentUser = userManager.getCurrentUser();
        if (userManager.isCurrentUserValid()) {
            return currentUser.getServer();
        } else {
            userManager.clearDataAndExit();
            return "";
        }
    }

    /**
     * Unlike the no-argument variants, this asks NetworkImageManager to create a new loader bound
     * to the given listeners.
     */
    public ImageLoader getImageLoader(com.android.volley.Response.Listener<Bitmap> listener,
          com.android.volley.Response.ErrorListener errorListener) {
        return networkImageManager.createImageLoader(listener, errorListener);
    }

    public void closeRestConnections() {
    }
}
