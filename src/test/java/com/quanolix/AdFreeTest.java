/*
 * Robolectric tests of the ad-free purchase and the daily screen's banner, each starting from an
 * app reset by AppHarness. The first opens the daily screen unpaid and checks the banner and the
 * menu's ad-free entry. It then replaces the billing helper with one that records the purchase
 * flow it is asked for before letting the base class answer, and checks that nothing changes. The
 * second marks the product as owned before launch and checks that the preference set by the
 * inventory query hides both the entry and the banner.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.billing.IabHelper;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 9 and 10: the ad-free purchase against the billing stand-in, and the daily screen's banner. */
@RunWith(RobolectricTestRunner.class)
public class AdFreeTest {

    /** The product id Splash stores (message 0) for the ad-free purchase. */
    private static final String AD_FREE_SKU = "make_ad_free_sylerio";

    @Before
    public void setUp() {
        // Without this, singletons and static state from an earlier test would carry over, e.g. an
        // owned product or a replaced billing helper.
        AppHarness.reset();
    }

    @Test
    public void unpaidKeepsBannerAndAdFreeEntryAndAFailedPurchaseChangesNothing() throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        SharedPreferences prefs = MyApplication.getInstance().getPreferences();
        // contains proves the query wrote the key, so the default of true in the next check can't
        // hide a missing value.
        assertTrue("the inventory query stored its answer", prefs.contains("IsSubscriptionDone"));
        assertFalse(prefs.getBoolean("IsSubscriptionDone", true));
        AdView banner = banner(daily);
        assertNotNull("banner added to mainLayout", banner);
        assertEquals("banner shown once loaded", View.VISIBLE, banner.getVisibility());

        AppHarness.tap(daily, "Menu");
        View adFree = daily.findViewById(R.id.layout_adFree);
        assertEquals(View.VISIBLE, adFree.getVisibility());
        assertEquals(View.VISIBLE, daily.findViewById(R.id.layout_adFree_line).getVisibility());

        // Records the flow the entry launches, then lets the stand-in answer it (a failure).
        final Object[] launched = new Object[3];
        InAppBillingManager billing = InAppBillingManager.getInstance();
        // Replaces the helper the manager uses, so the menu entry's tap goes through this
        // override.
        billing.iabHelper = new IabHelper(daily, "") {
            @Override
            public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                           OnIabPurchaseFinishedListener listener, String extraData) {
                launched[0] = sku;
                launched[1] = requestCode;
                launched[2] = listener;
                super.launchPurchaseFlow(activity, sku, requestCode, listener, extraData);
            }
        };
        // Taken before the tap, so any alert shown by the purchase result would be a newer dialog
        // and fail the assertSame below.
        Dialog shownBefore = ShadowDialog.getLatestDialog();
        assertTrue(adFree.performClick());
        // Lets the purchase flow and its listener run on the loopers before the checks.
        AppHarness.settle(1500);
        assertEquals(AD_FREE_SKU, launched[0]);
        assertEquals(10101, launched[1]);
        assertSame(billing.purchaseListener, launched[2]);
        assertFalse(prefs.getBoolean("IsSubscriptionDone", true));
        assertSame("no 'Subscription Successful' alert", shownBefore, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, adFree.getVisibility());
        // The same banner instance must still be in mainLayout, neither removed nor replaced.
        assertSame(banner, banner(daily));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void ownedProductFoundByTheInventoryQueryHidesBannerAndAdFreeEntry() throws Exception {
        // A subscribed preference holds only while the inventory query finds the product owned:
        // MainActivity.onStart queries it before the menu and the banner read the preference.
        IabHelper.setOwnedSkuForTest(AD_FREE_SKU);
        DailyActivity daily = AppHarness.openDaily();
        assertTrue(MyApplication.getInstance().getPreferences().getBoolean("IsSubscriptionDone", false));
        AppHarness.tap(daily, "Menu");
        assertEquals(View.GONE, daily.findViewById(R.id.layout_adFree).getVisibility());
        assertEquals(View.GONE, daily.findViewById(R.id.layout_adFree_line).getVisibility());
        AdView banner = banner(daily);
        // Either no banner was added or it stays hidden; both count as no banner shown.
        assertTrue("no banner shown", banner == null || banner.getVisibility() != View.VISIBLE);
    }

    /**
     * Returns the first AdView among mainLayout's direct children, or null; nested views aren't
     * searched.
     */
    private static AdView banner(Activity activity) {
        ViewGroup main = activity.findViewById(R.id.mainLayout);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof AdView) {
                return (AdView) main.getChildAt(i);
            }
        }
        return null;
    }
}
