/*
 * Loads the camera list once the network receiver reports connectivity, optionally restricted by
 * the customer filter and narrowed to the selected groups before it reaches the listener.
 * getCameraList stores the listener and registers this object with the app's NetworkStateReceiver.
 * The receiver's networkAvailable callback starts fetchCameraList, and networkUnavailable reports
 * a no-network failure. A successful fetch unregisters from the receiver, so later connectivity
 * changes no longer refetch. A failed fetch stays registered, so the next networkAvailable tries
 * again.
 */
package com.tellelin.android.network.rest.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.HttpUrl;
import com.tellelin.android.R;
import com.tellelin.android.VPApplication;
import com.tellelin.android.data.CameraTO;
import com.tellelin.android.exceptions.VPRestCallException;
import com.tellelin.android.filters.FilterManager;
import com.tellelin.android.network.NetworkStateReceiver;
import com.tellelin.android.network.rest.VPRestClient;
import com.tellelin.android.network.rest.parsers.CameraWSParsers;
import com.tellelin.android.network.rest.parsers.ErrorParsers;
import com.tellelin.android.network.rest.responses.listeners.GetCameraListListener;

import java.io.IOException;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

public class CameraListWSAsyncTask extends BaseWSAsyncTasks implements NetworkStateReceiver.NetworkStateReceiverListener {

      private static final String TAG = CameraWSAsyncTasks.class.getSimpleName();

      private final NetworkStateReceiver networkStateReceiver;
      private final FilterManager filterManager;
      /**
       * Set by getCameraList before registration and read by both receiver callbacks; a second
       * getCameraList call replaces it.
       */
      private GetCameraListListener cameraListListener;

      public CameraListWSAsyncTask(Context context) {
            super(context);
            // Obtained from the application object, so the cast requires the app's Application
            // class to be VPApplication.
            networkStateReceiver = ((VPApplication)context.getApplicationContext()).getNetworkStateReceiver();
            filterManager = FilterManager.getInstance(context);
      }

      /**
       * The filter flag is read once on the calling thread. It selects both the endpoint (cameras/
       * or cameras/search/) and, later, which VPRestClient call sends the request.
       */
      private void fetchCameraList(final GetCameraListListener listener) {
            Log.v(TAG, "getCameraList");
            final boolean customerFilter = filterManager.isCustomerFilterEnabled();
            String urlString = restClientManager.getServerURL()
                  + "/vms-portal/vms-api/v1/cameras/";
            if (customerFilter) {
                  urlString = restClientManager.getServerURL()
                        + "/vms-portal/vms-api/v1/cameras/search/";
            }

            Log.v(TAG, "url for getting camera list : " + urlString);

            final HttpUrl url = HttpUrl.parse(urlString);

            this
                  .performActionWithFreshTokens(new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken,
                              AuthorizationException ex) {

                              if (ex != null) {
                                    // only a network error is tolerated; any other auth failure logs the user out
                                    if (ex.code != AuthorizationException.GeneralErrors.NETWORK_ERROR.code) {
                                          userManager.logout();
                                          return;
                                    }
                              }

                              final String auth = "Bearer " + accessToken;

                              AsyncTask<Void, Void, List<CameraTO>> getCamerasAsyncTask = new AsyncTask<Void, Void, List<CameraTO>>() {

                                    @Override
                                    protected List<CameraTO> doInBackground(Void... params) {
                                          try {
                                                // The HTTP method follows the same filter flag as
                                                // the URL, read when fetchCameraList ran.
                                                String response = customerFilter ?
                                                      VPRestClient.callPostRestWS(url, filterManager.getCustomerFilter(), auth) :
                                                      VPRestClient.callRestWS(url, auth);
                                                List<CameraTO> cameraList = CameraWSParsers.parseGetCameraListResponse(response);
                                                // Group filtering runs on the background thread
                                                // after parsing, so the listener receives the
                                                // group-filtered list, not the raw parse.
                                                return filterManager.filterBySelectedGroups(cameraList);
                                          } catch (VPRestCallException e) {
                                                Log.e(TAG, "Error data will be parsed", e);
                                                ErrorParsers.parseError(e.getJsonData());
                                          } catch (IOException e) {
                                                Log.e(TAG, "Could not call the WS : " + e.getMessage(), e);
                                          }
                                          return null;
                                    }

                                    @Override
                                    protected void onPostExecute(List<CameraTO> result) {
                                          super.onPostExecute(result);
                                          if (result != null) {
                                                Log.v(TAG, "Camera list retrieved successfully");
                                                // Unregistering before notifying means connectivity
                                                // changes after this point no longer trigger
                                                // fetchCameraList.
                                                networkStateReceiver.removeListener(CameraListWSAsyncTask.this);
                                                listener.onCameraListRetrievedSuccessfully(result);
                                          } else {
                                                Log.v(TAG, "Camera list couldn't be retrieved");
                                                // The receiver registration is left in place here,
                                                // so a later networkAvailable retries the fetch.
                                                listener.onCameraListRetrievedFailure(R.string.camera_list_null);
                                          }
                                    }
                              };

                              getCamerasAsyncTask.execute();
                              tasks.add(getCamerasAsyncTask);
                        }
                  });
      }



      @Override
      public void networkAvailable() {
            // Each availability report starts a new fetch, so several reports before a success can
            // leave more than one request running.
            fetchCameraList(cameraListListener);
      }

      @Override
      public void networkUnavailable() {
            // Reports the failure without unregistering, so the next networkAvailable still
            // fetches.
            cameraListListener.onCameraListRetrievedFailure(R.string.no_network_connection);
      }

      /**
       * Nothing is requested here; the fetch begins only when the receiver calls networkAvailable.
       */
      public void getCameraList(GetCameraListListener listener) {
            cameraListListener = listener;
            networkStateReceiver.addListener(this);
      }
}
