// Stand-in for the Facebook SDK (not the real SDK): only what this app calls. No one can sign in here.
package com.facebook;

import java.util.Set;

/**
 * No one is signed in here, so there is never a current token.
 */
public final class AccessToken {

    private final Set<String> permissions;

    private AccessToken(Set<String> permissions) {
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
