/*
 * Fetches alarm-zone sites and the zones of a site, and switches a zone between armed, disarmed
 * and on-schedule through the server's REST API. Each public method builds a URL from the current
 * server base and an id, then asks the inherited performActionWithFreshTokens for a current token.
 * It then starts one of three static AsyncTask subclasses with a "Bearer " header and records that
 * task in the inherited tasks collection. The task calls VPRestClient on a background thread,
 * parses the body with AlarmZonesWSParsers and hands a non-null result to its listener on the main
 * thread.
 */
package com.tellelin.android.network.rest.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.HttpUrl;
import com.tellelin.android.data.AlarmZoneTO;
import com.tellelin.android.data.AlarmZonesSiteTO;
import com.tellelin.android.exceptions.VPRestCallException;
import com.tellelin.android.network.rest.VPRestClient;
import com.tellelin.android.network.rest.parsers.AlarmZonesWSParsers;
import com.tellelin.android.network.rest.parsers.ErrorParsers;
import com.tellelin.android.network.rest.responses.listeners.AlarmSitesListener;
import com.tellelin.android.network.rest.responses.listeners.AlarmZonesListener;

import java.io.IOException;
import java.util.List;

import net.openid.appauth.AuthorizationException;

public class AlarmZonesWSAsyncTasks extends BaseWSAsyncTasks {

    private static final String TAG = AlarmZonesWSAsyncTasks.class.getSimpleName();

    /**
     * Holds the two inputs every task here needs. Because the class is static, no subclass keeps a
     * reference to the enclosing instance, only the URL, the header value and its own listener.
     */
    private abstract static class AlarmZonesBaseAsyncTask<T> extends AsyncTask<Void, Void, T> {
        protected final String url;
        protected final String bearerAuth;

        public AlarmZonesBaseAsyncTask(String url,
                                       String bearerAuth) {
            super();
            this.url = url;
            this.bearerAuth = bearerAuth;
        }
    }

    private static class AlarmZonesSitesAsyncTask extends AlarmZonesBaseAsyncTask<List<AlarmZonesSiteTO>> {
        private final AlarmSitesListener callbackTarget;

        public AlarmZonesSitesAsyncTask(String url,
                                        String bearerAuth,
                                        AlarmSitesListener callbackTarget) {
            super(url, bearerAuth);
            this.callbackTarget = callbackTarget;
        }

        @Override
        protected List<AlarmZonesSiteTO> doInBackground(Void... params) {
            try {
                String response = VPRestClient.callRestWS(HttpUrl.parse(url), bearerAuth);
                return AlarmZonesWSParsers.parseGetSitesResponse(response);
            } catch (VPRestCallException e) {
                Log.e(TAG, "Error data will be parsed", e);
                ErrorParsers.parseError(e.getJsonData());
            } catch (IOException e) {
                Log.e(TAG, "Could not call the WS : " + e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<AlarmZonesSiteTO> result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.v(TAG, "Get sites with alarm zones successful");
                callbackTarget.handleGetSites(result);
            } else {
                Log.v(TAG, "Alarm zone sites couldn't be retrieved");
            }
        }
    }

    private static class AlarmZonesAsyncTask extends AlarmZonesBaseAsyncTask<List<AlarmZoneTO>> {
        private final AlarmZonesListener callbackTarget;

        public AlarmZonesAsyncTask(String url,
                                   String bearerAuth,
                                   AlarmZonesListener callbackTarget) {
            super(url, bearerAuth);
            this.callbackTarget = callbackTarget;
        }

        @Override
        protected List<AlarmZoneTO> doInBackground(Void... params) {
            try {
                // Uses callPostRestWS with an empty body string; the site id travels in the URL's
                // query parameter.
                String response = VPRestClient.callPostRestWS(HttpUrl.parse(url), "", bearerAuth);
                return AlarmZonesWSParsers.parseGetZonesResponse(response);
            } catch (VPRestCallException e) {
                Log.e(TAG, "Error data will be parsed", e);
                ErrorParsers.parseError(e.getJsonData());
            } catch (IOException e) {
                Log.e(TAG, "Could not call the WS : " + e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<AlarmZoneTO> result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.v(TAG, "Get alarm zones successful");
                callbackTarget.handleGetZones(result);
            } else {
                Log.v(TAG, "Alarm zones couldn't be retrieved");
            }
        }
    }

    /**
     * Shared by armZone, disarmZone and scheduleZone, so its log text about arming applies to all
     * three actions. The parsed zone is reported through handleZoneStateChanged.
     */
    private static class AlarmZoneActionAsyncTask extends AlarmZonesBaseAsyncTask<AlarmZoneTO> {
        private final AlarmZonesListener callbackTarget;

        public AlarmZoneActionAsyncTask(String url,
                                        String bearerAuth,
                                        AlarmZonesListener callbackTarget) {
            super(url, bearerAuth);
            this.callbackTarget = callbackTarget;
        }

        @Override
        protected AlarmZoneTO doInBackground(Void... params) {
            try {
                // Uses callPutRestWS with a null body; the action is encoded entirely in the URL
                // suffix.
                String response = VPRestClient.callPutRestWS(HttpUrl.parse(url), null, bearerAuth);
                return AlarmZonesWSParsers.parseAlarmZoneResponse(response);
            } catch (VPRestCallException e) {
                Log.e(TAG, "Error data will be parsed", e);
                ErrorParsers.parseError(e.getJsonData());
            } catch (IOException e) {
                Log.e(TAG, "Could not call the WS : " + e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(AlarmZoneTO result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.v(TAG, "Alarm zone armed successfully");
                callbackTarget.handleZoneStateChanged(result);
            } else {
                Log.v(TAG, "Alarm zone couldn't be armed");
            }
        }
    }

    public AlarmZonesWSAsyncTasks(Context context) {
        super(context);
    }

    public void getSites(long siteId,
                         final AlarmSitesListener callbackTarget) {

        Log.v(TAG, "getSites");

        // The long id fills %s, e.g. siteId 42 gives
        // <server>/vms-portal/vms-api/v1/sites/42/alarmzones. getServerURL is read here, on the
        // calling thread, before the token refresh starts.
        final String url = String.format(restClientManager.getServerURL() + "/vms-portal/vms-api/v1/sites/%s/alarmzones", siteId);

        Log.v(TAG, "url for getting sites : " + url);

        // The callback receives the token, plus an exception when the refresh failed. On a network
        // error execution falls through, and the task still starts with the token value it was
        // given.
        performActionWithFreshTokens((accessToken, idToken, ex) -> {
            if (ex != null) {
                // Only a network error is tolerated; any other auth failure logs the user out
                if (ex.code != AuthorizationException.GeneralErrors.NETWORK_ERROR.code) {
                    userManager.logout();
                    return;
                }
            }

            final String auth = "Bearer " + accessToken;

            AsyncTask<Void, Void, List<AlarmZonesSiteTO>> alarmZonesSitesAsyncTask = new AlarmZonesSitesAsyncTask(
                    url, auth, callbackTarget);
            alarmZonesSitesAsyncTask.execute();
            // The task is added to tasks only after it has been started.
            tasks.add(alarmZonesSitesAsyncTask);
        });
    }

    public void getZones(final long siteId,
                         final AlarmZonesListener callbackTarget) {

        Log.v(TAG, "getAlarmZones");

        // siteId goes into the customerSiteId query parameter, e.g. 42 gives
        // .../search-with-schedule-state?customerSiteId=42.
        final String url = String.format(restClientManager.getServerURL()
                + "/vms-portal/vms-api/v1/admin/alarmzones/search-with-schedule-state?customerSiteId=%s", siteId);

        Log.v(TAG, "url for getting alarm zones : " + url);

        // Same token handling as getSites: any auth error other than a network error logs the user
        // out and creates no task.
        performActionWithFreshTokens((accessToken, idToken, ex) -> {
            if (ex != null) {
                if (ex.code != AuthorizationException.GeneralErrors.NETWORK_ERROR.code) {
                    userManager.logout();
                    return;
                }
            }

            final String auth = "Bearer " + accessToken;

            AsyncTask<Void, Void, List<AlarmZoneTO>> alarmZonesAsyncTask = new AlarmZonesAsyncTask(
                    url, auth, callbackTarget);
            alarmZonesAsyncTask.execute();
            tasks.add(alarmZonesAsyncTask);
        });
    }

    /**
     * Each of the three zone actions only picks the URL suffix (arm, disarm or on-schedule) for
     * the zone id and then defers to setupZone. For example, zoneId 7 gives
     * .../admin/alarmzones/7/arm.
     */
    public void armZone(long zoneId,
                        final AlarmZonesListener callbackTarget) {

        Log.v(TAG, "armAlarmZone");

        final String url = String.format(restClientManager.getServerURL() + "/vms-portal/vms-api/v1/admin/alarmzones/%s/arm", zoneId);

        Log.v(TAG, "url for arming alarm zone : " + url);

        setupZone(url, callbackTarget);
    }

    public void disarmZone(long zoneId,
                           final AlarmZonesListener callbackTarget) {

        Log.v(TAG, "disarmAlarmZone");

        final String url = String.format(restClientManager.getServerURL() + "/vms-portal/vms-api/v1/admin/alarmzones/%s/disarm", zoneId);

        Log.v(TAG, "url for disarming alarm zone : " + url);

        setupZone(url, callbackTarget);
    }

    public void scheduleZone(long zoneId,
                             final AlarmZonesListener callbackTarget) {

        Log.v(TAG, "scheduleAlarmZone");

        final String url = String.format(restClientManager.getServerURL() + "/vms-portal/vms-api/v1/admin/alarmzones/%s/on-schedule", zoneId);

        Log.v(TAG, "url for scheduling alarm zone : " + url);

        setupZone(url, callbackTarget);
    }

    /**
     * Common path for the zone actions. It refreshes tokens and logs out on any auth error other
     * than a network error. Otherwise it starts an AlarmZoneActionAsyncTask for the given URL and
     * records it in tasks.
     */
    private void setupZone(String baseUrl, final AlarmZonesListener callbackTarget) {
        performActionWithFreshTokens((accessToken, idToken, ex) -> {
            if (ex != null) {
                if (ex.code != AuthorizationException.GeneralErrors.NETWORK_ERROR.code) {
                    userManager.logout();
                    return;
                }
            }

            final String auth = "Bearer " + accessToken;

            AsyncTask<Void, Void, AlarmZoneTO> alarmZoneActionAsyncTask =
                    new AlarmZoneActionAsyncTask(baseUrl, auth, callbackTarget);
            alarmZoneActionAsyncTask.execute();
            tasks.add(alarmZoneActionAsyncTask);
        });
    }
}
