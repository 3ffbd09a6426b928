/*
 * Records each call as text in LOGGED instead of sending app events to Facebook.
 */
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/** Stand-in for Facebook's app events (a service that can't be reached here): records each call in LOGGED. */
public class AppEventsLogger {
    public static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<String>());

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public static void activateApp(Context context) { LOGGED.add("activateApp"); }

    public static void deactivateApp(Context context) { LOGGED.add("deactivateApp"); }

    public void logEvent(String eventName) { LOGGED.add("event " + eventName); }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        LOGGED.add("purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
