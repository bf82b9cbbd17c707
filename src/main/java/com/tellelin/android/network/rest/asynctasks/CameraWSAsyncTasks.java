package com.tellelin.android.network.rest.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.HttpUrl;
import com.tellelin.android.data.RecordingTO;
import com.tellelin.android.exceptions.VPRestCallException;
import com.tellelin.android.network.rest.VPRestClient;
import com.tellelin.android.network.rest.parsers.ErrorParsers;
import com.tellelin.android.network.rest.parsers.PlayerWSParsers;
import com.tellelin.android.network.rest.responses.listeners.ActivateOutputWSListener;
import com.tellelin.android.player.RecordingServiceListener;

import java.io.IOException;

/**
 * Camera actions of the player: recording, output and PTZ. Each public method builds the endpoint
 * URL, gets fresh tokens, then starts one AsyncTask and records it in tasks.
 */
public class CameraWSAsyncTasks extends BaseWSAsyncTasks {

    private static final String TAG = CameraWSAsyncTasks.class.getSimpleName();

    /**
     * Told the answer's body on the main thread, or null when the call failed.
     */
    private interface CameraActionCallback {
        void onResult(String response);
    }

    /**
     * POSTs an empty body, or PUTs none, and hands the answer to its callback.
     */
    private static class CameraActionAsyncTask extends AsyncTask<Void, Void, String> {
        private final String url;
        private final String bearerAuth;
        private final boolean put;
        private final CameraActionCallback callback;

        public CameraActionAsyncTask(String url, String bearerAuth, boolean put, CameraActionCallback callback) {
            this.url = url;
            this.bearerAuth = bearerAuth;
            this.put = put;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if (put) {
                    return VPRestClient.callPutRestWS(HttpUrl.parse(url), null, bearerAuth);
                }
                return VPRestClient.callPostRestWS(HttpUrl.parse(url), "", bearerAuth);
            } catch (VPRestCallException e) {
                Log.e(TAG, "Error data will be parsed", e);
                ErrorParsers.parseError(e.getJsonData());
            } catch (IOException e) {
                Log.e(TAG, "Could not call the WS : " + e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            callback.onResult(result);
        }
    }

    public CameraWSAsyncTasks(Context context) {
        super(context);
    }

    /**
     * ok means the server answered that the camera now records.
     */
    public void startRecording(long cameraId, final RecordingServiceListener callbackTarget) {
        Log.v(TAG, "startRecording");
        callCameraAction(cameraId, "/recording/start", false, response -> {
            RecordingTO recording = response == null ? null : PlayerWSParsers.parseRecordingResponse(response);
            callbackTarget.handleRecordStart(recording != null && recording.isRecording());
        });
    }

    /**
     * ok means the server answered that the camera no longer records.
     */
    public void stopRecording(long cameraId, final RecordingServiceListener callbackTarget) {
        Log.v(TAG, "stopRecording");
        callCameraAction(cameraId, "/recording/stop", false, response -> {
            RecordingTO recording = response == null ? null : PlayerWSParsers.parseRecordingResponse(response);
            callbackTarget.handleRecordStop(recording != null && !recording.isRecording());
        });
    }

    public void activateCameraOutput(long cameraId, final ActivateOutputWSListener callbackTarget) {
        Log.v(TAG, "activateCameraOutput");
        callCameraAction(cameraId, "/output/activate", false, response -> {
            if (response != null) {
                callbackTarget.onOutputActivatedSuccesfully();
            } else {
                callbackTarget.onOutputActivatedFailure();
            }
        });
    }

    /**
     * pan, tilt and zoom are relative moves; nobody is told the result.
     */
    public void movePtz(long cameraId, float pan, float tilt, float zoom) {
        Log.v(TAG, "movePtz");
        callCameraAction(cameraId, "/ptz?pan=" + pan + "&tilt=" + tilt + "&zoom=" + zoom, true,
                response -> Log.v(TAG, "PTZ moved : " + (response != null)));
    }

    /**
     * Example: cameraId 3 and action "/output/activate" give
     * "<server>/vms-portal/vms-api/v1/cameras/3/output/activate".
     */
    private void callCameraAction(long cameraId, String action, boolean put, CameraActionCallback callback) {
        final String url = restClientManager.getServerURL() + "/vms-portal/vms-api/v1/cameras/" + cameraId + action;

        Log.v(TAG, "url for camera action : " + url);

        startTask(auth -> new CameraActionAsyncTask(url, auth, put, callback));
    }
}
