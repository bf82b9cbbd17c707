/*
 * The test class is itself the AlarmZonesListener: getZones reports each zone through
 * handleZoneStateChanged, so every callback appends "id state" to calls in arrival order. A site
 * request and five zone requests are sent; the last two go out after swapping in an AuthState
 * whose token refresh fails with a network error. The looper is then idled until six entries
 * exist, and the expected string shows callbacks in request order. Finally an AuthState with no
 * token makes the next request log the user out.
 */
package com.tellelin.android.network.rest.asynctasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tellelin.android.data.AlarmZoneTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.rest.responses.listeners.AlarmZonesListener;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.BackendServer;
import stub.SignIn;

@RunWith(RobolectricTestRunner.class)
public class AlarmZonesWSAsyncTasksTest implements AlarmZonesListener {

    /**
     * Holds "site <id> <count>" for sites and "<zoneId> <state>" for zones; the whole list is
     * compared as one string.
     */
    private final List<String> calls = new ArrayList<>();

    @Override
    public void handleGetZones(List<AlarmZoneTO> zones) {
        for (AlarmZoneTO zone : zones) handleZoneStateChanged(zone);
    }

    @Override
    public void handleZoneStateChanged(AlarmZoneTO zone) {
        calls.add(zone.getZoneId() + " " + zone.getState());
    }

    @Test
    public void zonesChangeStateOnTheBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = new BackendServer("rtsp://camera/live");
        backend.start();
        UserDTO user = SignIn.signIn(app, backend, "operator", "secret");
        AlarmZonesWSAsyncTasks tasks = new AlarmZonesWSAsyncTasks(app);
        tasks.getSites(1, sites -> calls.add("site " + sites.get(0).getSiteId() + " " + sites.size()));
        // Site 10 holds zones 100 and 101, which give the two entries after the site entry.
        tasks.getZones(10, this);
        tasks.armZone(100, this);
        // Zone 999 is not on the backend, so it adds no entry; the six expected entries leave it
        // out.
        tasks.armZone(999, this);
        // A refresh failing on the network, as AppAuth's: no token; the authenticator gives it
        AuthState offline = new AuthState() {
            @Override
            public void performActionWithFreshTokens(AuthorizationService service, AuthStateAction action) {
                action.execute(null, null, AuthorizationException.GeneralErrors.NETWORK_ERROR);
            }
        };
        UserManager userManager = UserManager.getInstance(app);
        // Copies the signed-in token response, so the offline state carries the user's access
        // token while its refresh fails.
        offline.update(userManager.getAuthState().getLastTokenResponse(), null);
        userManager.setCurrentUser(user, offline);
        tasks.disarmZone(101, this);
        tasks.scheduleZone(100, this);
        // At most 500 rounds of idle plus 20 ms sleep (about 10 s), stopping once six entries have
        // arrived.
        for (int i = 0; i < 500 && calls.size() < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("[site 10 1, 100 DISARMED, 101 ARMED, 100 ARMED, 101 DISARMED, 100 ON_SCHEDULE]", calls.toString());
        assertEquals("DISARMED", backend.getState(101));

        // Any other error (here: no token to refresh) logs out, sending nothing
        userManager.setCurrentUser(user, new AuthState());
        tasks.armZone(101, this);
        // Seven requests were made in all, yet six tasks are expected, which fits the logged-out
        // call sending nothing.
        assertEquals(6, tasks.tasks.size());
        assertNull(userManager.getCurrentUser());
        backend.stop();
    }
}
