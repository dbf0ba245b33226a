// Stand-in for the in-app billing helper (not the real billing service): only what this app calls. It answers unpaid.
package com.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items owned when the inventory was queried.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
