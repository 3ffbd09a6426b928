package com.chartboost.sdk.Tracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Chartboost's purchase tracking (a service that can't be reached here): records each event. */
public class CBAnalytics {
    public static final List<String> TRACKED = Collections.synchronizedList(new ArrayList<String>());

    public static void trackInAppGooglePlayPurchaseEvent(String title, String description, String price,
            String currency, String productID, String purchaseData, String purchaseSignature) {
        TRACKED.add(productID + " " + price + " " + currency);
    }
}
