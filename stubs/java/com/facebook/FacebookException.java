// Stand-in for the Facebook SDK (not the real SDK): only what this app calls. No one can sign in here.
package com.facebook;

public class FacebookException extends RuntimeException {
}
