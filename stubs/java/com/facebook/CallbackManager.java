// Stand-in for the Facebook SDK (not the real SDK): only what this app calls. No one can sign in here.
package com.facebook;

import android.content.Intent;

/**
 * Receives activity results meant for the sign-in flow; no sign-in activity runs here, so none is
 * ever handled.
 */
public final class CallbackManager {

    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
