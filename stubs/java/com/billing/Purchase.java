// Stand-in for the in-app billing helper (not the real billing service): only what this app calls. It answers unpaid.
package com.billing;

/**
 * An owned item; purchase state 0 means purchased.
 */
public class Purchase {

    private final String sku;
    private final int purchaseState;
    private final String developerPayload;

    Purchase(String sku, int purchaseState, String developerPayload) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
