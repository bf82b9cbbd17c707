/*
 * The test class is the GetCameraListListener, recording each success as concatenated camera ids
 * and each failure as its string resource id, so results reads as a timeline. Connectivity is
 * switched by setting the shadow ConnectivityManager's active network and broadcasting
 * CONNECTIVITY_ACTION. With no network the task reports no_network_connection, then fetches
 * exactly once when the network returns. A customer filter then narrows the list, and a stopped
 * backend yields camera_list_null.
 */
package com.tellelin.android.network.rest.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;

import com.tellelin.android.R;
import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.OrganizationGroupTreeTO;
import com.tellelin.android.data.OrganizationTO;
import com.tellelin.android.filters.FilterManager;
import com.tellelin.android.network.rest.responses.listeners.GetCameraListListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.BackendServer;
import stub.SignIn;

@RunWith(RobolectricTestRunner.class)
public class CameraListWSAsyncTaskTest implements GetCameraListListener {

    private final List<Object> results = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Override
    public void onCameraListRetrievedSuccessfully(List<CameraTO> cameras) {
        // Ids are joined with no separator, so cameras 1 and 2 give "12".
        String ids = "";
        for (CameraTO camera : cameras) ids += camera.getCameraId();
        results.add(ids);
    }

    @Override
    public void onCameraListRetrievedFailure(int resId) {
        results.add(resId);
    }

    /**
     * Polls until count results exist, then returns the count-th one (1-based). If it never comes,
     * results.get throws IndexOutOfBoundsException.
     */
    private Object next(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return results.get(count - 1);
    }

    private void setOnline(boolean online) {
        // Wi-Fi network whose connected flag follows online, marked as available in both cases.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, online));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to receivers registered on the main looper, such as the
        // waiting task.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void waitsForNetworkThenFetchesFilteredList() throws Exception {
        BackendServer backend = new BackendServer("rtsp://camera/live");
        backend.addCamera(3, "Other", 2);
        backend.start();
        SignIn.signIn(app, backend, "operator", "secret");
        OrganizationTO organization = new OrganizationTO();
        organization.setOrganizationId(1);
        FilterManager filterManager = FilterManager.getInstance(app);
        // Selecting organization 1 narrows the list; the first result "12" shows camera 3 left
        // out.
        filterManager.setSelectedGroups(Collections.singletonList(new OrganizationGroupTreeTO(organization)));

        setOnline(false);
        CameraListWSAsyncTask task = new CameraListWSAsyncTask(app);
        task.getCameraList(this);
        assertEquals(R.string.no_network_connection, next(1));
        setOnline(true);
        assertEquals("12", next(2));
        // Once: the task has left the receiver
        setOnline(true);
        assertEquals(2, results.size());

        // The filter {"cameraId":2} leaves only camera 2 on top of the group selection.
        filterManager.setCustomerFilter("{\"cameraId\":2}");
        task.getCameraList(this);
        assertEquals("2", next(3));

        backend.stop();
        // With the backend stopped the request fails and the failure resource is camera_list_null.
        task.getCameraList(this);
        assertEquals(R.string.camera_list_null, next(4));
    }
}
