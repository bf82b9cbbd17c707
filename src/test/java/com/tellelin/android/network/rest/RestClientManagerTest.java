/*
 * Signs in against a BackendServer and checks the REST layer end to end. The server URL reported
 * by RestClientManager must be the backend's, and VPRestClient calls with the user's bearer must
 * reach the cameras and alarm-zone endpoints. An error reply must surface as VPRestCallException
 * carrying its status code and body. Invalidating the current user must reset the server URL,
 * disable the customer filter, drop the user and start an exit intent.
 */
package com.tellelin.android.network.rest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.squareup.okhttp.HttpUrl;
import com.tellelin.android.MainActivity;
import com.tellelin.android.exceptions.VPRestCallException;
import com.tellelin.android.filters.FilterManager;
import com.tellelin.android.login.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.BackendServer;
import stub.SignIn;

@RunWith(RobolectricTestRunner.class)
public class RestClientManagerTest {

    @Test
    public void callsCarryTheUsersBearerAndServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = new BackendServer("rtsp://camera/live");
        backend.start();
        SignIn.signIn(app, backend, "operator", "secret");
        RestClientManager restClientManager = RestClientManager.getInstance(app);
        String api = restClientManager.getServerURL() + "/vms-portal/vms-api/v1/";
        assertEquals(backend.getUrl() + "/vms-portal/vms-api/v1/", api);
        UserManager userManager = UserManager.getInstance(app);
        String bearer = userManager.getFullBearerAuthString();
        assertTrue(VPRestClient.callRestWS(HttpUrl.parse(api + "cameras/"), bearer).contains("\"cameraId\":2"));
        // A stale bearer gets a 401, which the authenticator answers with the user's
        String zone = VPRestClient.callPutRestWS(HttpUrl.parse(api + "admin/alarmzones/100/arm"), null, "Bearer old");
        // The ARMED state in the reply shows the retried request reached the backend and changed
        // zone 100.
        assertTrue(zone.contains("\"state\":\"ARMED\""));
        try {
            // Camera 9 does not exist on the backend, so the call must throw; fail() catches a
            // call that returns normally.
            VPRestClient.callRestWS(HttpUrl.parse(api + "cameras/9/heatmap?period=day"), bearer);
            fail();
        } catch (VPRestCallException e) {
            assertEquals(404, e.getCode());
            assertTrue(e.getJsonData().contains("No camera 9"));
        }

        // With no valid user the app's data is cleared and its screens closed
        FilterManager.getInstance(app).setCustomerFilter("{}");
        // An empty password leaves no valid user; the next getServerURL call returns "" and, per
        // the asserts that follow, the filter, the user and the screens go with it.
        userManager.getCurrentUser().setPassword("");
        assertEquals("", restClientManager.getServerURL());
        assertFalse(FilterManager.getInstance(app).isCustomerFilterEnabled());
        assertNull(userManager.getCurrentUser());
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra(MainActivity.EXTRA_EXIT, false));
        backend.stop();
    }
}
