/*
 * Checks the rules of several data classes in one test. Organization trees get their levels from
 * initTreeLevel, and answer contains and containsOneOf by organization id through the subtree.
 * Streaming parameters pick their port, and UserDTO copies fields from UserTO and has validity and
 * equality rules. UserManager keeps only known roles, and PushSettingsDTO derives its topic set
 * from roles or from topic names.
 */
package com.tellelin.android.data;

import static org.junit.Assert.*;

import com.tellelin.android.csts.Csts.VP_ROLE;
import com.tellelin.android.data.enums.Language;
import com.tellelin.android.login.UserManager;

import net.openid.appauth.AuthState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * Nodes built separately with the same id behave as the same group, as the HashSet of group(3)
     * and leaf, of size 1, shows. Children are set only when some are given, leaving the default
     * otherwise.
     */
    private static OrganizationGroupTreeTO group(long id, OrganizationGroupTreeTO... children) {
        OrganizationTO organization = new OrganizationTO();
        organization.setOrganizationId(id);
        OrganizationGroupTreeTO group = new OrganizationGroupTreeTO(organization);
        if (children.length > 0) group.setChildren(Arrays.asList(children));
        return group;
    }

    @Test
    public void organizationsUsersPortsAndTopics() throws Exception {
        OrganizationGroupTreeTO leaf = group(3);
        OrganizationGroupTreeTO root = group(1, group(2, leaf), group(4));
        // With root at level 0, node 2 gets level 1 and leaf (node 3) level 2.
        OrganizationGroupTreeTO.initTreeLevel(root, 0);
        assertEquals(2, leaf.getTreeLvl());
        // A freshly built group(3) is found under root by id, but leaf has no children, so
        // group(2) is not found below it.
        assertTrue(root.contains(group(3)));
        assertFalse(leaf.contains(group(2)));
        assertTrue(root.containsOneOf(Arrays.asList(group(9), group(4))));
        // An empty candidate list gives false even for a tree with nodes.
        assertFalse(root.containsOneOf(Collections.emptyList()));
        assertEquals(1, new HashSet<>(Arrays.asList(group(3), leaf)).size());

        // a chunked record goes into a bundle or intent
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new RecordChunksTO(Arrays.asList(new PlayBackChunkTO())));

        // With true the port is 443 whatever second value is given, here 8554; the one-argument
        // form with false gives 554.
        assertEquals(443, new StreamingParamsDTO(true, 8554).getPort());
        assertEquals(554, new StreamingParamsDTO(false).getPort());

        UserTO userTO = new UserTO();
        userTO.setUserId(42);
        userTO.setEmail("ann");
        userTO.setLanguage(Language.FRENCH);
        userTO.setRoles(Arrays.asList("viewer", "auditor"));
        UserDTO user = new UserDTO(userTO);
        // The email becomes the user name, and Language.FRENCH reads back as "fr".
        assertEquals("42 ann fr", user.getUserId() + " " + user.getUser() + " " + user.getLanguage());
        user.setServer("srv");
        // With a server but no password the user is checkable yet not valid; setting the password
        // below makes it valid.
        assertTrue(user.isCheckable() && !user.isValid());
        user.setPassword("pw");
        UserDTO same = new UserDTO();
        same.setUser("ann");
        same.setPassword("pw");
        same.setServer("srv");
        // Equal on the same user, password and server; changing only the server makes them
        // unequal.
        assertTrue(user.isValid() && user.equals(same));
        same.setServer("other");
        assertNotEquals(same, user);

        // Unknown roles are dropped; the default topics follow the known ones
        UserManager userManager = UserManager.getInstance(RuntimeEnvironment.getApplication());
        userManager.setCurrentUser(user, new AuthState());
        // Of "viewer" and "auditor", only ROLE_VIEWER is kept.
        assertEquals(Collections.singletonList(VP_ROLE.ROLE_VIEWER), userManager.getRoles());
        PushSettingsDTO settings = new PushSettingsDTO(userManager.getRoles());
        assertEquals(5, settings.toStringSet().size());
        // Global administrator settings equal those of the no-argument constructor.
        assertEquals(new PushSettingsDTO(), new PushSettingsDTO(Collections.singletonList(VP_ROLE.ROLE_GLOBAL_ADMINISTRATOR)));
        settings = new PushSettingsDTO(Arrays.asList("camera_down", "unknown"));
        // From topic names, "camera_down" turns on camera connection status, "unknown" adds
        // nothing, and AID detections stay off.
        assertTrue(settings.isCameraConnectionStatus() && !settings.isAidDetections());
        assertEquals(4, settings.toStringSet().size());
    }
}
