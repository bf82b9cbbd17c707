package com.tellelin.android.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.tellelin.android.MainActivity;
import com.tellelin.android.csts.Csts;
import com.tellelin.android.data.UserDTO;

import net.openid.appauth.AuthState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that keeps the signed-in user and the AppAuth state holding the user's tokens. Both
 * live in their own SharedPreferences and are read from there once.
 */
public class UserManager {

    private static final String TAG = UserManager.class.getSimpleName();

    private static final String PREFS_NAME = "user";
    private static final String KEY_USER = "current_user";
    private static final String KEY_AUTH_STATE = "auth_state";

    private static UserManager instance;

    private final Context context;
    private UserDTO currentUser;
    private AuthState authState;

    private UserManager(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = getPreferences();
        try {
            String user = prefs.getString(KEY_USER, null);
            if (user != null) {
                currentUser = (UserDTO) new ObjectInputStream(
                        new ByteArrayInputStream(Base64.decode(user, Base64.NO_WRAP))).readObject();
            }
            String state = prefs.getString(KEY_AUTH_STATE, null);
            if (state != null) {
                authState = AuthState.jsonDeserialize(state);
            }
        } catch (Exception e) {
            Log.e(TAG, "Stored user could not be read", e);
        }
    }

    public static UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null while nobody is signed in.
     */
    public UserDTO getCurrentUser() {
        return currentUser;
    }

    public boolean isCurrentUserValid() {
        return currentUser != null && currentUser.isValid();
    }

    public AuthState getAuthState() {
        return authState;
    }

    public String getFullBearerAuthString() {
        return "Bearer " + (authState == null ? null : authState.getAccessToken());
    }

    /**
     * The user's roles the app knows; role names it does not know are dropped.
     */
    public List<Csts.VP_ROLE> getRoles() {
        List<Csts.VP_ROLE> roles = new ArrayList<>();
        if (currentUser != null && currentUser.getRoles() != null) {
            for (String name : currentUser.getRoles()) {
                Csts.VP_ROLE role = Csts.VP_ROLE.fromServerName(name);
                if (role != null) {
                    roles.add(role);
                }
            }
        }
        return roles;
    }

    public void setCurrentUser(UserDTO user, AuthState authState) {
        Log.v(TAG, "setCurrentUser " + user);
        this.currentUser = user;
        this.authState = authState;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(user);
            out.close();
            getPreferences().edit()
                    .putString(KEY_USER, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                    .putString(KEY_AUTH_STATE, authState.jsonSerializeString())
                    .apply();
        } catch (Exception e) {
            Log.e(TAG, "User could not be stored", e);
        }
    }

    /**
     * Forgets the user and its tokens, then closes the app's screens.
     */
    public void logout() {
        Log.v(TAG, "logout");
        forget();
        closeScreens();
    }

    /**
     * Clears every preference of the app, then closes its screens.
     */
    public void clearDataAndExit() {
        Log.v(TAG, "clearDataAndExit");
        forget();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
        closeScreens();
    }

    private void forget() {
        currentUser = null;
        authState = null;
        getPreferences().edit().clear().apply();
    }

    /**
     * MainActivity finishes at once when started with EXTRA_EXIT, and the cleared task goes with it.
     */
    private void closeScreens() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(MainActivity.EXTRA_EXIT, true);
        context.startActivity(intent);
    }
}
