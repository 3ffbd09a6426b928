/*
 * Robolectric tests for GoogleIAB against a billing service installed for each test: either the
 * default PlayBillingService, or PayingService, which signs purchases with a key pair made at test
 * time. Each test starts GoogleIAB with two products and waits for its first inventory. It then
 * buys, answers the buy screen through onActivityResult, and checks the engine callbacks, what
 * stays owned and what Chartboost tracked. Owned items are expected to be consumed one after
 * another, while a failed consume or a purchase that does not verify leaves items owned.
 */
package com.evvelio.classicvegas2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.PlayBillingService;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.evvelio.classicvegas2.engine.NativeEngine;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleIABTest {
    private static final ArrayList<String> PRODUCTS = new ArrayList<>(Arrays.asList("chips_100", "chips_500"));
    private Activity activity;
    private final GoogleIAB iab = new GoogleIAB();

    /**
     * A billing service that sells: it lists the products, and owns and consumes purchases signed
     * with a key pair made here. Only these tests install it.
     */
    static class PayingService extends PlayBillingService {
        /**
         * The private key signs what own() creates; its public half is the license key GoogleIAB
         * is started with.
         */
        final KeyPair keys;
        /**
         * Owned purchases keyed by purchase token, in the order they were bought; each value holds
         * the data JSON and its signature.
         */
        final Map<String, String[]> owned = new LinkedHashMap<>();
        /**
         * Any non-zero value makes every consume fail with that code.
         */
        int consumeResponse = 0;

        PayingService() throws Exception {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            register();
        }

        String licenseKey() {
            // NO_WRAP keeps the encoded key as a single line of base64.
            return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        }

        /** Owns sku, signed with signingKey, and returns the buy screen's answer for it. */
        Intent own(String sku, PrivateKey signingKey) throws Exception {
            // The token is token- plus the sku, so owning the same sku again replaces the earlier
            // purchase in owned.
            String data = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey);
            signature.update(data.getBytes("UTF-8"));
            String[] purchase = {data, Base64.encodeToString(signature.sign(), Base64.NO_WRAP)};
            owned.put("token-" + sku, purchase);
            // Returns extras shaped like the buy screen's answer, carrying the same data and
            // signature that are now owned.
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase[0])
                    .putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Takes the base reply and appends the owned purchases to its lists, so the data and
            // signature lists stay paired by index.
            Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
            for (String[] purchase : owned.values()) {
                bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(purchase[0]);
                bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(purchase[1]);
            }
            return bundle;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle bundle = super.getSkuDetails(apiVersion, packageName, type, skusBundle);
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                // Each requested sku gets details with its own name as title and a price in USD.
                bundle.getStringArrayList("DETAILS_LIST").add("{\"productId\":\"" + sku + "\",\"title\":\"" + sku
                        + "\",\"price\":\"$0.99\",\"price_currency_code\":\"USD\"}");
            }
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // The pending intent opens an activity carrying the sku, which the test reads back
            // from the started intent.
            Bundle bundle = response(0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("com.android.vending.BUY").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            if (consumeResponse != 0) return consumeResponse;
            // A token that is not owned returns 8; a consumed token is removed, so consuming it
            // twice fails.
            return owned.remove(purchaseToken) != null ? 0 : 8;
        }
    }

    @Before
    public void launch() {
        NativeEngine.CALLS.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void start(String licenseKey) throws InterruptedException {
        iab.start(activity, licenseKey, PRODUCTS);
        // GoogleIAB sets inventory when its first query is done, so waiting for it means setup and
        // the query have finished.
        Idle.until(() -> iab.inventory != null);
    }

    @Test
    public void unpaidPurchaseFailsAndStopUnbinds() throws InterruptedException {
        PlayBillingService.install();
        // With only the default service installed, nothing is owned and the purchase below is
        // expected to fail.
        start("YOUR_GOOGLE_PLAY_LICENSE_KEY");
        assertTrue(iab.inventory.getAllOwnedSkus().isEmpty());
        iab.purchaseProductId("chips_100");
        assertEquals("GoogleIAB.purchaseFinished(false, null)", Idle.untilCall("GoogleIAB."));
        iab.stop();
        // stop must unbind the one billing connection that start made.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void ownedPurchasesAreConsumedOneByOneAtStart() throws Exception {
        PayingService service = new PayingService();
        service.own("chips_100", service.keys.getPrivate());
        service.own("chips_500", service.keys.getPrivate());
        CBAnalytics.TRACKED.clear();
        start(service.licenseKey());
        // Both owned purchases must be reported and consumed, in the order they were owned.
        Idle.until(() -> NativeEngine.CALLS.size() >= 2);
        assertEquals(Arrays.asList("GoogleIAB.purchaseFinished(true, chips_100)", "GoogleIAB.purchaseFinished(true, chips_500)"),
                NativeEngine.CALLS);
        assertTrue(service.owned.isEmpty());
        // Each consumed purchase is tracked with the price and currency from its details.
        assertEquals(Arrays.asList("chips_100 $0.99 USD", "chips_500 $0.99 USD"), CBAnalytics.TRACKED);
    }

    @Test
    public void aBoughtProductIsConsumedAndReported() throws Exception {
        PayingService service = new PayingService();
        start(service.licenseKey());
        iab.purchaseProductId("chips_500");
        Intent buyScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("chips_500", buyScreen.getStringExtra("sku"));

        // The answer must carry request code 10001 for GoogleIAB to claim it; the purchase in it
        // is owned and signed with the license key's private half.
        iab.onActivityResult(10001, Activity.RESULT_OK, service.own("chips_500", service.keys.getPrivate()));
        assertEquals("GoogleIAB.purchaseFinished(true, chips_500)", Idle.untilCall("GoogleIAB."));
        assertTrue(service.owned.isEmpty());
    }

    @Test
    public void purchasesThatDoNotVerifyAreNotConsumed() throws Exception {
        PayingService service = new PayingService();
        PrivateKey otherKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        // Signed with a key other than the license key, so verification must keep it out of the
        // inventory.
        service.own("chips_100", otherKey);
        start(service.licenseKey());
        assertTrue(iab.inventory.getAllOwnedSkus().isEmpty());

        iab.purchaseProductId("chips_500");
        iab.onActivityResult(10001, Activity.RESULT_OK, service.own("chips_500", otherKey));
        // A bought product with a bad signature is reported as a failure and not consumed, which
        // leaves both purchases owned.
        assertEquals("GoogleIAB.purchaseFinished(false, null)", Idle.untilCall("GoogleIAB."));
        assertEquals(2, service.owned.size());
    }

    @Test
    public void aFailedConsumeStopsTheChain() throws Exception {
        PayingService service = new PayingService();
        service.own("chips_100", service.keys.getPrivate());
        service.own("chips_500", service.keys.getPrivate());
        // Every consume now fails with code 6.
        service.consumeResponse = 6;
        start(service.licenseKey());
        Idle.untilCall("GoogleIAB.");
        // Idling after the first callback gives any second consume the chance to report, which
        // must not happen.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList("GoogleIAB.purchaseFinished(false, null)"), NativeEngine.CALLS);
        // The chain stopped at the first failed consume, so both purchases remain owned.
        assertEquals(2, service.owned.size());
    }
}
