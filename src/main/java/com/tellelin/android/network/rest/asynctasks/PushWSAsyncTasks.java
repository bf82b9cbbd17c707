/*
 * Keeps this device's push registration on the backend in step with the local push settings. Each
 * public method builds its URL and JSON body on the caller's thread. startTask from the base class
 * then refreshes the tokens and starts an anonymous PushAsyncTask subclass with the Bearer value.
 * Its doInBackground calls callWS and, where a device is expected, parses the answer. Its
 * onPostExecute then tells the listener on the main thread and hands results to PushManager or
 * PreferencesManager. Every failed call or unparsable answer reaches onPostExecute as a null
 * result.
 */
package com.tellelin.android.network.rest.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.HttpUrl;
import com.tellelin.android.data.MobileDeviceTO;
import com.tellelin.android.data.PushSettingsDTO;
import com.tellelin.android.exceptions.VPRestCallException;
import com.tellelin.android.network.rest.VPRestClient;
import com.tellelin.android.network.rest.parsers.ErrorParsers;
import com.tellelin.android.network.rest.parsers.PushWSParsers;
import com.tellelin.android.push.PushManager;
import com.tellelin.android.push.PushRegistrationListener;
import com.tellelin.android.push.PushSettingsListener;
import com.tellelin.android.push.PushUnregistrationListener;
import com.tellelin.android.settings.PreferencesManager;

import java.io.IOException;

/**
 * Registration of this device for push on the backend (mobile-devices) and its push settings.
 */
public class PushWSAsyncTasks extends BaseWSAsyncTasks {

    private static final String TAG = PushWSAsyncTasks.class.getSimpleName();

    /**
     * Method codes read by callWS; any value other than POST, PUT or DELETE falls to the default
     * branch and is sent as a GET.
     */
    private static final int GET = 0, POST = 1, PUT = 2, DELETE = 3;

    /**
     * Calls the WS and gives the response, or null on any failure. A DELETE without body gives "".
     */
    private abstract static class PushAsyncTask<T> extends AsyncTask<Void, Void, T> {
        private final String url;
        private final String bearerAuth;
        private final int method;
        private final String body;

        PushAsyncTask(String url, String bearerAuth, int method, String body) {
            super();
            this.url = url;
            this.bearerAuth = bearerAuth;
            this.method = method;
            this.body = body;
        }

        /**
         * Picks the VPRestClient call from method. A malformed url makes HttpUrl.parse give null,
         * which VPRestClient turns into an IOException, and a non-2xx answer has its error body
         * logged through ErrorParsers. Either way the caller sees null, so subclasses cannot tell
         * these failures apart.
         */
        protected String callWS() {
            try {
                HttpUrl httpUrl = HttpUrl.parse(url);
                switch (method) {
                    case POST:
                        return VPRestClient.callPostRestWS(httpUrl, body, bearerAuth);
                    case PUT:
                        return VPRestClient.callPutRestWS(httpUrl, body, bearerAuth);
                    case DELETE:
                        return VPRestClient.callDeleteRestWS(httpUrl, bearerAuth);
                    default:
                        return VPRestClient.callRestWS(httpUrl, bearerAuth);
                }
            } catch (VPRestCallException e) {
                Log.e(TAG, "Error data will be parsed", e);
                ErrorParsers.parseError(e.getJsonData());
            } catch (IOException e) {
                Log.e(TAG, "Could not call the WS : " + e.getMessage(), e);
            }
            return null;
        }
    }

    public PushWSAsyncTasks(Context context) {
        super(context);
    }

    /**
     * Example: deviceId 42 gives "<server>/vms-portal/vms-api/v1/mobile-devices/42"; the GET,
     * DELETE and PUT calls all share this URL.
     */
    private String deviceUrl(long deviceId) {
        return String.format(restClientManager.getServerURL() + "/vms-portal/vms-api/v1/mobile-devices/%s", deviceId);
    }

    /**
     * Builds the JSON body sent to the backend. pushSettingsDTO must be non-null, since its topics
     * are read here. A null token is allowed, and toJSON then leaves the token field out.
     */
    private static String toBody(long deviceId, String token, PushSettingsDTO pushSettingsDTO) {
        MobileDeviceTO mobileDeviceTO = new MobileDeviceTO();
        mobileDeviceTO.setDeviceId(deviceId);
        mobileDeviceTO.setToken(token);
        mobileDeviceTO.setTopics(pushSettingsDTO.toStringSet());
        return PushWSParsers.toJSON(mobileDeviceTO);
    }

    /**
     * Without a registered device (id 0 or -1) there is nothing to fetch: the local settings are shown.
     */
    public void getPushDeviceRemote(final long deviceId, final PushSettingsListener listener) {

        Log.v(TAG, "getPushDeviceRemote");

        // Negative ids are treated like 0 and -1. No task starts here, so no token refresh happens
        // and the listener is answered at once on the calling thread.
        if (deviceId <= 0) {
            listener.onPushSettingsSynchronized(PushManager.getInstance(context).getLocalDeviceSettings(), false);
            return;
        }

        final String url = deviceUrl(deviceId);

        Log.v(TAG, "url for getting push device : " + url);

        // Parsing runs in the background too, so onPostExecute gets null both when the call failed
        // and when the answer held no readable device.
        startTask(auth -> new PushAsyncTask<MobileDeviceTO>(url, auth, GET, null) {
            @Override
            protected MobileDeviceTO doInBackground(Void... params) {
                String response = callWS();
                return response == null ? null : PushWSParsers.parseMobileDeviceResponse(response);
            }

            @Override
            protected void onPostExecute(MobileDeviceTO result) {
                super.onPostExecute(result);
                PushManager pushManager = PushManager.getInstance(context);
                if (result != null) {
                    Log.v(TAG, "Push device retrieved successfully");
                    // The remote topics, with deviceId, go to PushManager, which is also handed
                    // the listener to report the outcome.
                    pushManager.updateLocalPushSettings(result.toPushSettingsDTO(), deviceId, listener);
                } else {
                    Log.v(TAG, "Push device couldn't be retrieved");
                    // A failed fetch still hands the listener the local settings to show.
                    listener.onRemotePushSettingsNotAccessible(pushManager.getLocalDeviceSettings());
                }
            }
        });
    }

    /**
     * Device id 0 registers a new device. Without settings, the topics are those the user's roles allow.
     */
    public void registerDevice(long deviceId, String token, PushSettingsDTO pushSettingsDTO,
                               final PushRegistrationListener listener) {

        Log.v(TAG, "registerDevice");

        // Registration POSTs to the collection URL instead of deviceUrl; the device in the answer,
        // with its id, is what the listener receives.
        final String url = restClientManager.getServerURL() + "/vms-portal/vms-api/v1/mobile-devices";
        // The body is built now, before the token refresh; null settings are replaced by a
        // PushSettingsDTO made from the user's roles.
        final String body = toBody(deviceId, token,
                pushSettingsDTO != null ? pushSettingsDTO : new PushSettingsDTO(userManager.getRoles()));

        Log.v(TAG, "url for registering push device : " + url);

        startTask(auth -> new PushAsyncTask<MobileDeviceTO>(url, auth, POST, body) {
            @Override
            protected MobileDeviceTO doInBackground(Void... params) {
                String response = callWS();
                return response == null ? null : PushWSParsers.parseMobileDeviceResponse(response);
            }

            @Override
            protected void onPostExecute(MobileDeviceTO result) {
                super.onPostExecute(result);
                if (result != null) {
                    Log.v(TAG, "Push device registered successfully");
                    listener.onPushRegistrationSuccess(result);
                } else {
                    Log.v(TAG, "Push device couldn't be registered");
                    listener.onPushRegistrationFailure();
                }
            }
        });
    }

    /**
     * On success the local push settings are reset (device id -1), so that a later registration
     * creates a new device.
     */
    public void unregisterDevice(long deviceId, final PushUnregistrationListener listener) {

        Log.v(TAG, "unregisterDevice");

        final String url = deviceUrl(deviceId);

        Log.v(TAG, "url for unregistering push device : " + url);

        // Any non-null answer counts as success, including the empty body a DELETE can give.
        startTask(auth -> new PushAsyncTask<String>(url, auth, DELETE, null) {
            @Override
            protected String doInBackground(Void... params) {
                return callWS();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    Log.v(TAG, "Push device unregistered successfully");
                    PreferencesManager.getInstance(context).restorePushSettings(context);
                    // A null listener is allowed here, unlike in the other methods of this class.
                    if (listener != null) {
                        listener.onUnregisterPushDeviceDoneSuccessfully();
                    }
                } else {
                    Log.v(TAG, "Push device couldn't be unregistered");
                    if (listener != null) {
                        listener.onUnregisterPushDeviceError();
                    }
                }
            }
        });
    }

    /**
     * On success the settings sent are stored locally.
     */
    public void updatePushSetting(final long deviceId, final String prefKey, final PushSettingsDTO pushSettingsDTO,
                                  final PushSettingsListener listener) {

        Log.v(TAG, "updatePushSetting");

        final String url = deviceUrl(deviceId);
        // Updates send no token, so the PUT body carries only deviceId and topics.
        final String body = toBody(deviceId, null, pushSettingsDTO);

        Log.v(TAG, "url for updating push settings : " + url);

        startTask(auth -> new PushAsyncTask<String>(url, auth, PUT, body) {
            @Override
            protected String doInBackground(Void... params) {
                return callWS();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    Log.v(TAG, "Push settings updated successfully");
                    // The settings stored are those that were sent, not the server's answer, which
                    // is not parsed.
                    PreferencesManager.getInstance(context).setLocalPushSettings(context, pushSettingsDTO, deviceId);
                    listener.onPushSettingsUpdateSuccessfully(pushSettingsDTO);
                } else {
                    Log.v(TAG, "Push settings couldn't be updated");
                    // On failure the listener gets prefKey back, the only use of it in this class.
                    listener.onPushSettingsUpdateFailed(prefKey);
                }
            }
        });
    }
}
