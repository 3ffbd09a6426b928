package com.evvelio.classicvegas2;

import android.app.Activity;
import android.content.Intent;

import com.chartboost.sdk.Tracking.CBAnalytics;
import com.evvelio.classicvegas2.IabHelper.IabHelper;
import com.evvelio.classicvegas2.IabHelper.IabResult;
import com.evvelio.classicvegas2.IabHelper.Inventory;
import com.evvelio.classicvegas2.IabHelper.PurchaseInfo;
import com.evvelio.classicvegas2.IabHelper.SkuDetails;

import java.util.ArrayList;

/**
 * Wraps IabHelper. After setup it queries the inventory, then consumes owned purchases one at a
 * time. Each consumed purchase is reported to native code through purchaseFinished.
 */
public class GoogleIAB
{
    IabHelper iabHelper;

    String licenseKey;
    ArrayList<String> productIds;
    Inventory inventory;
    Activity activity;

    // logging is disabled
    void log(String message)
    {
    }

    public GoogleIAB() {}

    public void start(Activity activity, String licenseKey, ArrayList<String> productIds)
    {
        log("starting");

        this.activity = activity;
        this.licenseKey = licenseKey;
        this.productIds = productIds;
        // Inventory starts null so a purchase that finishes before the first query returns sends
        // the purchase listener back to querying.
        this.inventory = null;

        // initialize the billing frameworks
        iabHelper = new IabHelper(this.activity, this.licenseKey);

        // start the setup
        iabHelper.startSetup(new IabHelper.SetupListener()
        {
            public void onSetupFinished(IabResult result)
            {
                log("setup finished");

                // On setup failure no query runs and inventory stays null.
                if (result.isFailure())
                {
                    // oh noes, there was a problem
                    log("problem setting up in-app billing: " + result);
                    return;
                }

                // for some reason the helper has been destroyed?
                if (iabHelper == null)
                {
                    log("iabHelper is null");
                    return;
                }

                log("setup successful");

                // query all the items in the user's inventory
                iabHelper.queryInventoryAsync(productIds, queryInventoryListener);

            }
        });


    }

    public void stop()
    {
        log("stopping");

        // for some reason the helper has been destroyed?
        if (iabHelper == null) {
            log("iabHelper is null");
            return;
        }

        // dispose
        iabHelper.dispose();
    }

    /**
     * Request code 10001 tags this purchase flow; its result arrives through onActivityResult.
     */
    public void purchaseProductId(String productId)
    {
        log("purchasing product id: " + productId);

        // handle google billing frameworks
        iabHelper.launchPurchaseFlow(activity, productId, 10001, purchaseListener, "");
    }

    /**
     * The hosting activity must forward its results here so the purchase flow can finish and call
     * purchaseListener.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        log("onActivityResult");
        log("request code: " + requestCode);
        log("result code: " + resultCode);
        log("intent: " + data);

        // for some reason the helper has been destroyed?
        if (iabHelper == null) {
            log("iabHelper is null");
            return;
        }

        // handle google billing frameworks
        iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs a non-null inventory. Each call handles only the first owned purchase. consumeListener
     * erases it and calls again, so purchases are consumed in sequence. The chain stops when the
     * inventory is empty or a consume fails.
     */
    void processNextOwnedPurchase()
    {
        log("processing next owned purchase");

        // if there are no more owned purchases, we're done
        PurchaseInfo purchaseInfo = inventory.getFirstPurchaseInfo();
        if (purchaseInfo == null)
        {
            log("all owned purchases processed");
            return;
        }

        // get the details about the item
        SkuDetails skuDetails = inventory.getSkuDetails(purchaseInfo.getSku());

        log("sku: " + purchaseInfo.getSku());
        log("title: " + skuDetails.getTitle());
        log("description: " + skuDetails.getDescription());
        log("price: " + skuDetails.getPrice());
        log("currency code: " + skuDetails.getCurrencyCode());
        log("purchase data: " + purchaseInfo.getPurchaseData());
        log("signature: " + purchaseInfo.getSignature());
        log("license key: " + licenseKey);
        log("activity: " + activity);

        // track the purchase using chartboost
        try
        {
            // Tracking errors are caught so they never block consuming the item.
            log("tracking in-app purchase via chartboost");
            CBAnalytics.trackInAppGooglePlayPurchaseEvent(
                    skuDetails.getTitle(),
                    skuDetails.getDescription(),
                    skuDetails.getPrice(),
                    skuDetails.getCurrencyCode(),
                    purchaseInfo.getSku(),
                    purchaseInfo.getPurchaseData(),
                    purchaseInfo.getSignature());
        }
        catch (Exception exception)
        {
            log("chartboost purchase tracking failed. error: " + exception.getMessage());
        }

        // consume the sku
        log("consuming item: " + purchaseInfo.getSku());
        // The chain continues in consumeListener once this finishes.
        iabHelper.consumeAsync(purchaseInfo, consumeListener);
    }

    /**
     * Implemented in native code. It receives true with the consumed sku, or false with a null
     * message.
     */
    private native void purchaseFinished(boolean success, String message);

    // query the inventory
    IabHelper.QueryInventoryListener queryInventoryListener = new IabHelper.QueryInventoryListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inv)
        {
            log("query inventory finished");

            // for some reason the helper has been destroyed?
            if (iabHelper == null)
            {
                log("iabHelper is null");
                return;
            }

            // did we fail?
            if (result.isFailure())
            {
                // log the error
                log("failed to query inventory: " + result);
                return;
            }

            log("query inventory was successful");
            // Stored before processing, because processNextOwnedPurchase and the listeners read
            // this field.
            inventory = inv;

            // Consumes purchases still owned from earlier sessions before any new one.
            processNextOwnedPurchase();
        }
    };

    // handle new purchases
    IabHelper.PurchaseListener purchaseListener = new IabHelper.PurchaseListener()
    {
        public void onPurchaseFinished(IabResult result, PurchaseInfo purchaseInfo)
        {
            log("purchase finished");
            log("result: " + result);

            // for some reason the helper has been destroyed?
            if (iabHelper == null)
            {
                log("iabHelper is null");
                purchaseFinished(false, null);
                return;
            }

            // did we fail?
            if (result.isFailure())
            {
                // A failed or cancelled purchase is reported to native code with no sku.
                purchaseFinished(false, null);
                return;
            }

            // apparently our inventory has been destroyed, but we possibly have
            // a new purchase. let's query the inventory
            if (inventory == null)
            {
                // The new purchase should appear in the fresh query and be consumed from there.
                log("inventory is null");
                iabHelper.queryInventoryAsync(productIds, queryInventoryListener);
                return;
            }

            // The hasPurchaseInfo check keeps a sku from being added twice when the query already
            // returned it.
            log("inventory.getAllOwnedSkus() 1: " + inventory.getAllOwnedSkus().toString());

            // see if we already know about this purchase. if we don't, let's add it
            if (!inventory.hasPurchaseInfo(purchaseInfo.getSku()))
                inventory.addPurchaseInfo(purchaseInfo);

            log("inventory.getAllOwnedSkus() 2: " + inventory.getAllOwnedSkus().toString());


            // process the owned purchases
            processNextOwnedPurchase();

        }
    };

    // handle consuming items
    IabHelper.ConsumeListener consumeListener = new IabHelper.ConsumeListener()
    {
        public void onConsumeFinished(PurchaseInfo purchaseInfo, IabResult result)
        {
            log("consumption finished. purchaseInfo: " + purchaseInfo + ", result: " + result);

            // for some reason the helper has been destroyed?
            if (iabHelper == null)
            {
                log("iabHelper is null");
                purchaseFinished(false, null);
                return;
            }

            // did we fail?
            if (result.isFailure())
            {
                // The chain stops here, and this purchase stays in the inventory until the next
                // query.
                log("error while consuming: " + result);
                purchaseFinished(false, null);
                return;
            }

            // successful consumption. provision goods
            log("consumption successful. provisioning");
            // Goods are granted only after a successful consume. The sku is then erased so the
            // next call does not pick the same purchase again and loop.
            purchaseFinished(true, purchaseInfo.getSku());

            // remove this item from our inventory
            inventory.erasePurchaseInfo(purchaseInfo.getSku());

            // process the owned purchases
            processNextOwnedPurchase();
        }
    };



}
