// Stand-in for the Facebook SDK (not the real SDK): only what this app calls. No one can sign in here.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

/**
 * There is no one signed in to share as, so no content can be shown and nothing is posted.
 */
public class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    public void show(ShareLinkContent content) {
    }
}
