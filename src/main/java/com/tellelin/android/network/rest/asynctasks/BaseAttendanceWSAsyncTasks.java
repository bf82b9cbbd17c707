/*
 * Template for real-time attendance requests: a subclass supplies the URL for a server base and
 * location id, plus the parser that turns the response body into AttendanceInfo. getRealTimeData
 * runs the shared flow. It builds and parses the URL on the calling thread, obtains a fresh token
 * through the inherited performActionWithFreshTokens, fetches on a background AsyncTask and
 * reports on the main thread. Both outcomes reach the listener, either as a parsed result or as a
 * failure call.
 */
package com.tellelin.android.network.rest.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.HttpUrl;
import com.tellelin.android.data.AttendanceInfo;
import com.tellelin.android.exceptions.VPRestCallException;
import com.tellelin.android.network.rest.VPRestClient;
import com.tellelin.android.network.rest.parsers.ErrorParsers;
import com.tellelin.android.network.rest.responses.listeners.RealtimeAttendanceInfoWSListener;

import java.io.IOException;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

abstract public class BaseAttendanceWSAsyncTasks extends BaseWSAsyncTasks {

    /**
     * getClass() resolves to the concrete subclass, so log lines carry the subclass name rather
     * than this base class's.
     */
    private final String tag = getClass().getSimpleName();

    public BaseAttendanceWSAsyncTasks(Context context) {
        super(context);
    }

    /**
     * Called on the caller's thread with the base from getServerURL, which is an empty string when
     * there is no valid user.
     */
    protected abstract String getRequestUrl(String serverUrl, long locationId);

    /**
     * Called on the background thread inside doInBackground; a null return is reported to the
     * listener as a failure.
     */
    protected abstract AttendanceInfo parseResponse(String result);

    public void getRealTimeData(final long locationId,
                                final RealtimeAttendanceInfoWSListener callbackTarget) {

        Log.v(tag, "getRealTimeData");

        String urlString = getRequestUrl(restClientManager.getServerURL(), locationId);

        Log.v(tag, "url for getting real time data : " + urlString);

        HttpUrl url = HttpUrl.parse(urlString);

        performActionWithFreshTokens(new AuthState.AuthStateAction() {
            @Override
            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                if (ex != null) {
                    // Only a network error is tolerated; any other auth failure logs the user out
                    if (ex.code != AuthorizationException.GeneralErrors.NETWORK_ERROR.code) {
                        userManager.logout();
                        return;
                    }
                }

                final String auth = "Bearer " + accessToken;

                // Being anonymous, the task keeps a reference to this instance so it can call
                // parseResponse, and it captures url, auth and the listener.
                AsyncTask<Void, Void, AttendanceInfo> getRealtimeDataAsyncTask = new AsyncTask<Void, Void, AttendanceInfo>() {
                    @Override
                    protected AttendanceInfo doInBackground(Void... params) {
                        try {
                            String response = VPRestClient.callRestWS(url, auth);
                            return parseResponse(response);
                        } catch (VPRestCallException e) {
                            Log.e(tag, "Error data will be parsed", e);
                            ErrorParsers.parseError(e.getJsonData());
                        } catch (IOException e) {
                            Log.e(tag, "Could not call the WS : " + e.getMessage(), e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(AttendanceInfo result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            Log.v(tag, "Get real time data successfully");
                            callbackTarget.onGetRealTimeDataSuccessfully(result);
                        } else {
                            // Covers both a server error, whose body has already gone to
                            // ErrorParsers, and an IOException; the listener cannot tell the two
                            // apart.
                            Log.v(tag, "Real time data couldn't be retrieved");
                            callbackTarget.onGetRealTimeDataFailure();
                        }
                    }
                };
                getRealtimeDataAsyncTask.execute();
                // The task is recorded in the inherited tasks collection only after execute has
                // started it.
                tasks.add(getRealtimeDataAsyncTask);
            }
        });
    }
}
