/*
 * Talks to Google Play's billing service through its binder interface. startSetup binds the
 * service and keeps the interface in mService, which launchPurchaseFlow and queryInventory check
 * before they use it. A purchase runs in two halves, joined by the stored request code and
 * listener: launchPurchaseFlow starts the buy intent, and handleActivityResult reads its answer.
 * Inventory queries and consumes make blocking binder calls, each on a new thread, and results
 * reach listeners through a handler on the main looper. Purchase data is accepted only after its
 * signature checks against the license key, both on the buy answer and on each owned item.
 */
package com.evvelio.classicvegas2.IabHelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * A client of Google Play's in-app billing service (API 3, "inapp" items). Queries and consumes
 * run off the main thread; every listener is called on the main thread. A purchase whose signature
 * does not verify with the app's license key (a base64 RSA public key) is rejected.
 */
public class IabHelper {
    /**
     * Codes 0, 1 and 3 match the service's response codes, and this class also produces 1 and 3
     * itself, for a cancelled buy screen and for no service. The negative codes mark failures
     * found here: -1001 is a RemoteException or an intent that would not send, -1002 is a missing
     * result intent or JSON that would not parse, and -1003 is a purchase whose signature does not
     * check.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    /**
     * Every binder call passes API_VERSION and ITEM_TYPE_INAPP, so only in-app items are queried,
     * bought or consumed.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    public interface SetupListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(IabResult result, PurchaseInfo info);
    }

    public interface ConsumeListener {
        void onConsumeFinished(PurchaseInfo purchase, IabResult result);
    }

    Context mContext;
    String mSignatureBase64;
    /**
     * Every listener call is posted through this handler, so listeners run on the main thread even
     * when the result comes from a worker thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected, and null again after a disconnect or dispose; checkSetup
     * turns null into a billing-unavailable result.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * mRequestCode and mPurchaseListener hold the one purchase in flight between
     * launchPurchaseFlow and handleActivityResult. A second launch before the first answer
     * replaces them, so the first listener is never called.
     */
    int mRequestCode;
    PurchaseListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context outlives any activity, so binding and unbinding do not depend on
        // the caller's lifetime.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /** Binds Google Play's billing service and checks that it supports in-app items at API 3. */
    public void startSetup(final SetupListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface wraps the binder; if it yields null, the response stays at 3 and the
                // listener is told billing is unavailable.
                mService = IInAppBillingService.Stub.asInterface(service);
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        // isBillingSupported returns 0 when in-app billing at API 3 is available.
                        // Any other code passes straight into the result, so isSuccess is true
                        // only for 0.
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                }
                catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                IabResult result = new IabResult(response, "Billing setup");
                // Posted like the other listener calls, so the listener runs after this callback
                // has returned.
                mMainHandler.post(() -> listener.onSetupFinished(result));
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When bindService fails, no onServiceConnected will come, so the failure is reported
        // here. The connection is cleared so that dispose does not unbind a service that was never
        // bound.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service");
            mMainHandler.post(() -> listener.onSetupFinished(result));
        }
    }

    /** Unbinds the service; the helper can't be used after this. */
    public void dispose() {
        // mServiceConn is null when setup failed or never ran, and then there is nothing to
        // unbind.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // With the listener gone, a buy answer that arrives later makes handleActivityResult
        // return false.
        mPurchaseListener = null;
    }

    /**
     * Starts the service's buy intent; its result must be handed to handleActivityResult from the
     * activity's onActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener,
                                   String extraData) {
        IabResult result;
        try {
            // Before setup connects, this throws with code 3, which the first catch hands to the
            // listener.
            checkSetup();
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            // A non-zero RESPONSE_CODE throws before any state is stored, so a refused buy intent
            // leaves an earlier launch's request code and listener as they were.
            checkResponse(buyIntentBundle, "Unable to buy item " + sku);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the intent starts, so the activity result can be matched to this
            // listener.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            return;
        }
        catch (IabException e) {
            result = e.getResult();
        }
        catch (RemoteException | IntentSender.SendIntentException e) {
            // Clearing here means no activity result is claimed for a flow that never showed its
            // screen; a listener stored by an earlier launch is dropped too.
            mPurchaseListener = null;
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Purchase flow failed to start");
        }
        // Each failure path ends here and reports to the caller's listener with a null purchase.
        notifyPurchase(listener, result, null);
    }

    /** Reads the purchase from the buy intent's result. Returns false when the result is not its. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the activity pass on results that are not this purchase's, or that
        // arrive with no purchase pending.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        PurchaseListener listener = mPurchaseListener;
        // Cleared before any check, so each launched flow reports once even when its data is bad.
        mPurchaseListener = null;

        IabResult result;
        PurchaseInfo purchase = null;
        try {
            if (data == null) throw new IabException(IABHELPER_BAD_RESPONSE, "Null data in purchase result");
            // A missing RESPONSE_CODE is read as 0, so success then rests on resultCode and the
            // signature check.
            int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            // Example: the user backs out, so resultCode is RESULT_CANCELED with RESPONSE_CODE 0;
            // the response becomes 1 and the listener gets a failure. A non-zero service code is
            // kept as the service sent it.
            if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                response = BILLING_RESPONSE_RESULT_USER_CANCELED;
            }
            if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(response, "Purchase did not complete");
            // Either extra missing, or a signature that does not check, yields -1003 and a null
            // purchase.
            purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
                    data.getStringExtra("INAPP_DATA_SIGNATURE"));
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase");
        }
        catch (IabException e) {
            result = e.getResult();
        }
        notifyPurchase(listener, result, purchase);
        // True even for a failed purchase, since the listener has already been told.
        return true;
    }

    /**
     * Queries the owned purchases, leaving out those that do not verify, and the details of those
     * products and of moreSkus, off the main thread.
     */
    public void queryInventoryAsync(final List<String> moreSkus, final QueryInventoryListener listener) {
        // One new thread per call, and dispose does not stop it; the result is posted to the main
        // looper when it is done.
        new Thread(() -> {
            Inventory inv = null;
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory query");
            try {
                inv = queryInventory(moreSkus);
            }
            catch (IabException e) {
                result = e.getResult();
            }
            IabResult fResult = result;
            Inventory fInv = inv;
            mMainHandler.post(() -> listener.onQueryInventoryFinished(fResult, fInv));
        }).start();
    }

    /**
     * Makes its binder calls synchronously on the calling thread; queryInventoryAsync is its
     * caller here.
     */
    Inventory queryInventory(List<String> moreSkus) throws IabException {
        checkSetup();
        Inventory inv = new Inventory();
        try {
            // A null continuation token asks for the first page, and no later token is followed,
            // so only that page is read.
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            checkResponse(owned, "Error querying owned items");
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are paired by index.
            for (int i = 0; i < dataList.size(); i++) {
                try {
                    // addPurchaseInfo keys by sku, so a second purchase of the same sku replaces
                    // the first.
                    inv.addPurchaseInfo(verifiedPurchase(dataList.get(i), signatureList.get(i)));
                }
                catch (IabException e) {
                    // a purchase that does not verify is never handed on
                }
            }

            // The set keeps owned skus first, then the new ones from moreSkus, each once. Example:
            // owned [chips_100] and moreSkus [chips_100, chips_500] give [chips_100, chips_500].
            Set<String> skus = new LinkedHashSet<String>(inv.getAllOwnedSkus());
            if (moreSkus != null) skus.addAll(moreSkus);
            // With nothing owned and no extra skus, the details call is skipped and the inventory
            // holds no details.
            if (skus.isEmpty()) return inv;
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            checkResponse(details, "Error querying prices of items");
            // One detail that will not parse throws JSONException and fails the whole query with
            // -1002, even though the purchases were already checked.
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                inv.addSkuDetails(new SkuDetails(json));
            }
            return inv;
        }
        catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying inventory", e);
        }
        catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bad product details", e);
        }
    }

    /** Consumes the purchase by its token, off the main thread. */
    public void consumeAsync(final PurchaseInfo purchase, final ConsumeListener listener) {
        new Thread(() -> {
            int response;
            try {
                // consumePurchase returns its response code directly rather than in a Bundle; 0
                // means the purchase was consumed.
                response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            }
            catch (RemoteException e) {
                response = IABHELPER_REMOTE_EXCEPTION;
            }
            IabResult result = new IabResult(response, "Consume of sku " + purchase.getSku());
            // The purchase is passed back so the listener knows which sku the result is for.
            mMainHandler.post(() -> listener.onConsumeFinished(purchase, result));
        }).start();
    }

    void checkSetup() throws IabException {
        if (mService == null) throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up");
    }

    static void checkResponse(Bundle bundle, String message) throws IabException {
        // getInt gives 0 when RESPONSE_CODE is absent, so a bundle without it counts as success.
        int response = bundle.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(response, message);
    }

    PurchaseInfo verifiedPurchase(String purchaseData, String signature) throws IabException {
        // The signature is checked before the JSON is parsed, so data that is unsigned or wrongly
        // signed is never read into a PurchaseInfo.
        if (purchaseData == null || signature == null || !verify(purchaseData, signature)) {
            throw new IabException(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
        }
        try {
            // PurchaseInfo throws JSONException when the data lacks productId or purchaseToken;
            // that becomes -1002.
            return new PurchaseInfo(purchaseData, signature);
        }
        catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bad purchase data", e);
        }
    }

    /** True when signature is the base64 SHA1withRSA signature of data under the license key. */
    boolean verify(String data, String signature) {
        try {
            // The key is decoded and built again on every call; nothing is kept between checks.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The signature covers the exact UTF-8 bytes of the purchase JSON string, so the
            // string must be the one the service sent.
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    void notifyPurchase(PurchaseListener listener, IabResult result, PurchaseInfo purchase) {
        mMainHandler.post(() -> listener.onPurchaseFinished(result, purchase));
    }
}
