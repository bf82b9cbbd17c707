package com.tellelin.android.network.rest;

import android.util.Log;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tellelin.android.exceptions.VPRestCallException;

import java.io.IOException;

/**
 * Blocking JSON calls to the REST services, through the client of RestClientManager. Run them off
 * the main thread. An answer other than 2xx throws a VPRestCallException with the error body.
 */
public class VPRestClient {

    private static final String TAG = VPRestClient.class.getSimpleName();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static String callRestWS(HttpUrl url, String auth) throws IOException {
        return call(url, "GET", null, auth);
    }

    public static String callPostRestWS(HttpUrl url, String body, String auth) throws IOException {
        return call(url, "POST", body, auth);
    }

    /**
     * A null body is sent as an empty one.
     */
    public static String callPutRestWS(HttpUrl url, String body, String auth) throws IOException {
        return call(url, "PUT", body, auth);
    }

    public static String callDeleteRestWS(HttpUrl url, String auth) throws IOException {
        return call(url, "DELETE", null, auth);
    }

    private static String call(HttpUrl url, String method, String body, String auth) throws IOException {
        if (url == null) {
            throw new IOException("No URL to call");
        }
        Log.v(TAG, method + " " + url);
        // POST and PUT need a body, even an empty one
        RequestBody requestBody = "POST".equals(method) || "PUT".equals(method)
                ? RequestBody.create(JSON, body == null ? "" : body) : null;
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", auth)
                .method(method, requestBody)
                .build();
        // The singleton exists once any task class was made, so no context is needed here
        Response response = RestClientManager.getInstance(null).getClient().newCall(request).execute();
        String data = response.body().string();
        if (!response.isSuccessful()) {
            throw new VPRestCallException(response.code(), data);
        }
        return data;
    }
}
