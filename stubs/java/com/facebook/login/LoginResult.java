// Stand-in for the Facebook SDK (not the real SDK): only what this app calls. No one can sign in here.
package com.facebook.login;

/**
 * The result of a sign-in, which never succeeds here.
 */
public final class LoginResult {

    private LoginResult() {
    }
}
