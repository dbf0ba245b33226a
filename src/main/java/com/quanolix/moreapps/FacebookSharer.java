package com.quanolix.moreapps;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.quanolix.MyApplication;
import com.facebook.c.m;
import com.facebook.c.o;
import com.facebook.d.b.l;
import com.facebook.h;
import com.facebook.k;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Shares a link to this app's Play Store page through a Facebook share dialog. If the current
 * token lacks publish_actions, it asks for that permission first.
 */
public class FacebookSharer {

    private Activity activity;
    private Context context;
    private String logTag = this.getClass().getName();
    private String successMessage = "Posted On Facebook Successfully";
    private String postingMessage = "Posting On Facecbook";
    private m loginManager;
    public com.facebook.e callbackManager;
    private MyApplication app;

    public FacebookSharer(Activity activity,Context context){

        this.activity=activity;
        this.context=context;

    }


    private void shareAppLink(final String content,final int appIndex){

        try {

            // When this check fails, nothing is shared and nothing is logged.
            if (com.facebook.d.c.a_2.a(l.class)){


                com.facebook.d.b.c shareContent = new com.facebook.d.b.c.a_2()
                        .a(Uri.parse("https://play.google.com/store/apps/details?id="+app.getPackageName()))
                        .e(content).a();

                new com.facebook.d.c.a_2(activity).a(shareContent);

            }

        } catch (Exception e) {
            Log.e(logTag, "sharePhotoToFacebook Exception: " + e);
        }
    }


    public void postToFacebook(final String content,final int appIndex){
        try {

            app=MyApplication.getInstance();
            callbackManager = com.facebook.e.a_2.a();
            List<String> permissionNeeds = Arrays.asList("publish_actions");


            loginManager = m.a();
            loginManager.b();

            // Without the permission, sharing waits for the login callback. A cancel or an error
            // only prints a line and shares nothing.
            if (!hasPublishPermission()) {
                loginManager.a(activity, permissionNeeds);

                loginManager.a(callbackManager, new h<o>() {
                    @Override
                    public void a(o stringSetResult) {

                        shareAppLink(content,appIndex);
                    }

                    @Override
                    public void a() {
                        System.out.println("onCancel");
                    }

                    @Override
                    public void a(k exception) {
                        System.out.println("onError");

                    }
                });
            }
            else{
                shareAppLink(content,appIndex);
            }

        } catch (Exception e) {

            Log.d(logTag, "Exception: " + e);
        }
    }

    /**
     * Returns false when there is no access token or no granted permission set.
     */
    public boolean hasPublishPermission() {

        // Check if the active access token currently has the publish_actions
        // permission.

        boolean result;

        com.facebook.a_2 accessToken = com.facebook.a_2.a();
        if (accessToken != null) {

            Set<String> grantedPermissions = accessToken.d();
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
