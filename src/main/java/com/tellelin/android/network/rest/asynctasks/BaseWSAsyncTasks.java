package com.tellelin.android.network.rest.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.rest.RestClientManager;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Base of the REST task classes: the managers they use, the tasks they started and the token
 * refresh before each call.
 */
public abstract class BaseWSAsyncTasks {

    private static AuthorizationService authorizationService;

    protected RestClientManager restClientManager;
    protected UserManager userManager;
    protected List<AsyncTask> tasks = new ArrayList<>();
    protected Context context;

    public BaseWSAsyncTasks(Context context) {
        this.context = context;
        restClientManager = RestClientManager.getInstance(context);
        userManager = UserManager.getInstance(context);
    }

    /**
     * Runs the action with fresh tokens. Without any AuthState the action gets an error that is
     * not a network one, so the caller logs the user out.
     */
    protected void performActionWithFreshTokens(AuthState.AuthStateAction action) {
        AuthState authState = userManager.getAuthState();
        if (authState == null) {
            action.execute(null, null, AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW);
            return;
        }
        if (authorizationService == null) {
            authorizationService = new AuthorizationService(context.getApplicationContext());
        }
        authState.performActionWithFreshTokens(authorizationService, action);
    }

    /**
     * Gets fresh tokens, then starts the task made for the Authorization value.
     */
    protected void startTask(final Function<String, AsyncTask<Void, Void, ?>> taskForAuth) {
        performActionWithFreshTokens((accessToken, idToken, ex) -> {
            if (ex != null) {
                // Only a network error is tolerated; any other auth failure logs the user out
                if (ex.code != AuthorizationException.GeneralErrors.NETWORK_ERROR.code) {
                    userManager.logout();
                    return;
                }
            }

            AsyncTask<Void, Void, ?> asyncTask = taskForAuth.apply("Bearer " + accessToken);
            asyncTask.execute();
            tasks.add(asyncTask);
        });
    }

    public void cancelTasks() {
        for (AsyncTask task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }
}
