/*
 * Shares a store link for the running app through the Facebook SDK share dialog, logging in for
 * publish permission first when the current access token lacks it. postToFacebook is the entry
 * point, because it sets up the app reference and the callback manager that shareAppLink and the
 * login callback depend on. The login result reaches the registered callback only through
 * callbackManager, which the hosting activity must pass its activity results to.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.quanolix.MyApplication;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class FacebookSharer {

    private Activity activity;
    private Context context;
    private String logTag = this.getClass().getName();
    private String successMessage = "Posted On Facebook Successfully";
    private String postingMessage = "Posting On Facecbook";
    private LoginManager loginManager;
    /**
     * Recreated on every postToFacebook call and null before the first one.
     */
    public com.facebook.CallbackManager callbackManager;
    /**
     * Set in postToFacebook; shareAppLink reads the package name from it.
     */
    private MyApplication app;

    public FacebookSharer(Activity activity,Context context){

        this.activity=activity;
        this.context=context;

    }


    /**
     * Does nothing when the share dialog cannot show link content, and reports no error in that
     * case.
     */
    private void shareAppLink(final String content,final int imageResId){

        try {

            if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)){


                ShareLinkContent shareContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+app.getPackageName()))
                        .setQuote(content).build();

                new com.facebook.share.widget.ShareDialog(activity).show(shareContent);

            }

        } catch (Exception e) {
            Log.e(logTag, "sharePhotoToFacebook Exception: " + e);
        }
    }


    public void postToFacebook(final String content,final int imageResId){
        try {

            app=MyApplication.getInstance();
            callbackManager = com.facebook.CallbackManager.Factory.create();
            List<String> permissionNeeds = Arrays.asList("publish_actions");


            loginManager = LoginManager.getInstance();
            // Logging out clears the current access token, so the permission check below finds no
            // token and the login branch runs.
            loginManager.logOut();

            if (!hasPublishPermission()) {
                // The login result arrives later through callbackManager, so the callback
                // registered just after this call still receives it.
                loginManager.logInWithPublishPermissions(activity, permissionNeeds);

                loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // Shares only after a successful login.
                        shareAppLink(content,imageResId);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling only prints to standard output; nothing is shared and the
                        // user is not told.
                        System.out.println("onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        System.out.println("onError");

                    }
                });
            }
            else{
                shareAppLink(content,imageResId);
            }

        } catch (Exception e) {

            // Any failure during setup or sharing is logged at debug level and then dropped.
            Log.d(logTag, "Exception: " + e);
        }
    }

    /**
     * True only when a current token exists, its permission set is not null, and that set contains
     * "publish_actions".
     */
    public boolean hasPublishPermission() {

        // Check if the active access token currently has the publish_actions
        // permission.

        boolean result;

        com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
        if (accessToken != null) {

            Set<String> grantedPermissions = accessToken.getPermissions();
            if (grantedPermissions != null) {

                result = (grantedPermissions.contains("publish_actions"));
            } else {

                result = false;
            }
        } else {

            result = false;
        }
        return result;
    }


}
