/*
 * Keeps a signed purchase's JSON and signature as given. From the JSON it reads the productId,
 * which Inventory uses as its key, and the purchaseToken that a consume needs.
 */
package com.evvelio.classicvegas2.IabHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Google Play signed it: the purchase data JSON and its signature.
 */
public class PurchaseInfo {
    String mPurchaseData;
    String mSignature;
    String mSku;
    String mToken;

    public PurchaseInfo(String purchaseData, String signature) throws JSONException {
        mPurchaseData = purchaseData;
        mSignature = signature;
        // getString throws JSONException when either field is missing, so every PurchaseInfo has
        // both.
        JSONObject o = new JSONObject(purchaseData);
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
    }

    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getPurchaseData() { return mPurchaseData; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() { return "PurchaseInfo: " + mPurchaseData; }
}
