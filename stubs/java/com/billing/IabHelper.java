// Stand-in for the in-app billing helper (not the real billing service): only what this app calls. It answers unpaid.
package com.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Setup succeeds, an inventory query finds nothing owned and a purchase flow fails, so the app
 * stays unpaid. Results are posted to the main looper. Only a test can make a SKU owned, through
 * {@link #setOwnedSkuForTest(String)}.
 */
public class IabHelper {

    /** Response of a purchase flow: no purchase can be made here. */
    private static final int RESPONSE_PURCHASE_UNAVAILABLE = 3;

    /** Set only by a test's own call; null means nothing is owned. */
    private static String ownedSkuForTest;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Test-only: later inventory queries report this SKU as purchased; null makes nothing owned
     * again. Nothing in the app calls it.
     */
    public static void setOwnedSkuForTest(String sku) {
        ownedSkuForTest = sku;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        final Inventory inventory = new Inventory();
        if (ownedSkuForTest != null) {
            inventory.addPurchase(new Purchase(ownedSkuForTest, 0, ""));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(RESPONSE_PURCHASE_UNAVAILABLE, "No purchase can be made here."), null);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void post(final Runnable result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    result.run();
                }
            }
        });
    }
}
