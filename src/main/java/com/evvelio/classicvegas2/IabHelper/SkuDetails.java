/*
 * Parses one product-details JSON string from the service into its sku, title, description, price
 * and currency code.
 */
package com.evvelio.classicvegas2.IabHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as Google Play lists them.
 */
public class SkuDetails {
    String mSku;
    String mTitle;
    String mDescription;
    String mPrice;
    String mCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        // Only productId is required; optString gives an empty string for a missing text field, so
        // a product without a price still parses.
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mPrice = o.optString("price");
        mCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() { return mSku; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    public String getPrice() { return mPrice; }
    public String getCurrencyCode() { return mCurrencyCode; }
}
