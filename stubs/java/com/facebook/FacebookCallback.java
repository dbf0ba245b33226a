// Stand-in for the Facebook SDK (not the real SDK): only what this app calls. No one can sign in here.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
