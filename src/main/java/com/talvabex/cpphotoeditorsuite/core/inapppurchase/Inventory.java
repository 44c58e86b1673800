package com.talvabex.cpphotoeditorsuite.core.inapppurchase;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases a user owns, by sku, as found by IabHelper.queryInventoryAsync.
 */
public class Inventory {

    private Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    /**
     * Returns the owned purchase of the sku, or null when it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
