package com.evvelio.classicvegas2.IabHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query found: the owned purchases, in the order Google Play listed them, and the details
 * of the products asked about.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, PurchaseInfo> mPurchaseMap = new LinkedHashMap<String, PurchaseInfo>();

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

    public boolean hasPurchaseInfo(String sku) { return mPurchaseMap.containsKey(sku); }

    /** Returns the first owned purchase, or null when nothing is owned. */
    public PurchaseInfo getFirstPurchaseInfo() {
        return mPurchaseMap.isEmpty() ? null : mPurchaseMap.values().iterator().next();
    }

    public List<String> getAllOwnedSkus() { return new ArrayList<String>(mPurchaseMap.keySet()); }

    public void addPurchaseInfo(PurchaseInfo p) { mPurchaseMap.put(p.getSku(), p); }

    public void erasePurchaseInfo(String sku) { mPurchaseMap.remove(sku); }

    void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
}
