// Stand-in for the Facebook SDK (not the real SDK): only what this app calls. No one can sign in here.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * A login request is answered with onCancel, posted to the main looper, through the callback
 * registered by the time it runs.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
