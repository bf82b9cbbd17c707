package stub;

import android.content.Context;
import android.net.Uri;

import com.tellelin.android.data.OrganizationTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.login.UserManager;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the sign-in (the OpenID provider's browser login): gets a token from the backend
 * stand-in and gives UserManager the user and an AuthState holding it.
 * Use: SignIn.signIn(context, backend, "operator", "secret").
 */
public class SignIn {

    public static UserDTO signIn(Context context, BackendServer backend, String user, String password) throws Exception {
        String tokenUrl = backend.getUrl() + "/vms-portal/oauth/token";
        HttpURLConnection connection = (HttpURLConnection) new URL(tokenUrl).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("grant_type=password&username=" + URLEncoder.encode(user, StandardCharsets.UTF_8)
                    + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new IOException("Sign-in refused: " + connection.getResponseCode());
        }
        String json = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse(backend.getUrl() + "/vms-portal/oauth/authorize"), Uri.parse(tokenUrl));
        TokenRequest request = new TokenRequest.Builder(config, "vms-mobile")
                .setGrantType("password").build();
        AuthState authState = new AuthState(config);
        // Unlike a browser sign-in through AppAuth, this state is given only a password-grant
        // token response built from the backend's raw JSON and no authorization response, so its
        // last authorization response stays null.
        authState.update(new TokenResponse.Builder(request).fromResponseJsonString(json).build(), null);

        BackendServer.User record = backend.users.get(user);
        OrganizationTO organization = new OrganizationTO();
        organization.setOrganizationId(record.organizationId);
        organization.setName(backend.organizations.get(record.organizationId));
        UserDTO userDTO = new UserDTO();
        userDTO.setUser(user);
        userDTO.setPassword(password);
        userDTO.setServer(backend.getUrl());
        userDTO.setRoles(record.roles);
        userDTO.setMainOrganization(organization);
        UserManager.getInstance(context).setCurrentUser(userDTO, authState);
        return userDTO;
    }
}
