/*
 * Coordinates in-app billing across the Google and GPOnestoreIAP back ends, choosing one through
 * RALVATIX.isGoogleStore(). The current transaction is kept in public static fields, which
 * GPGoogleIAP fills in and reads. A consumable purchase first goes through
 * GPPlatformAPI.initPurchase, and only a response code of 0 passes the product on to the
 * store-specific purchaseItem; subscriptions go straight to the store. Outcomes reach the app
 * through the main listener's didFinishedBilling, where 0 means verified and -1 means failed, and
 * GPGoogleIAP also reports -2 for cancels.
 */
package com.ralvatix.iap;

import com.ralvatix.core.GPConfig;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPBilling {
    /**
     * Product type of the purchase in progress; GPGoogleIAP reads it to choose between inapp and
     * subs queries, so it must be set before the store purchase starts.
     */
    public static int billingType = GPConfig.EBillingType.EBILLING_TYPE_CONSUMABLE;
    public static String packageName = "";
    public static String productID = "";
    public static String productPrice = "";
    public static String productCurrency = "";
    public static String purchaseReceipt = "";
    public static String purchaseSignature = "";
    public static String purchaseToken = "";
    public static String purchaseTransactionID = "";
    public static String paymentKey = "";
    public static ArrayList<String> restoreProductIds = null;
    public static ArrayList<String> restorePurchaseIds = null;

    public static void initIAP() {
        // With isSupportAllStores set, both store back ends are started; otherwise only the one
        // that matches the current store is started.
        if(RALVATIX.isSupportAllStores) {
            GPGoogleIAP.initIAP();
            GPOnestoreIAP.initIAP();
        } else {
            if(RALVATIX.isGoogleStore())
                GPGoogleIAP.initIAP();
            else
                GPOnestoreIAP.initIAP();
        }
    }

    public static void finishIAP() {
        // Only the non-Google back end has a teardown step here.
        if(!RALVATIX.isGoogleStore()) {
            GPOnestoreIAP.finishIAP();
        }
    }

    public static void purchaseItem(final String productID) {
        GPPlatformAPI.sendLog("Billing", "[purchaseItem] productID : " + productID, null);
        // The fields are cleared first so that data from an earlier purchase cannot carry over
        // into this one's receipt or price. billingType is set before the asynchronous callback
        // can start the store flow.
        clearBillingInfo();

        // 1 = in-app item
        billingType = GPConfig.EBillingType.EBILLING_TYPE_CONSUMABLE;
        GPPlatformAPI.initPurchase(productID, new RALVATIX.GPCommonCodeListener() {
            @Override
            public void didReceivedResponse(int responseCode) {
                // A 0 from initPurchase lets the purchase go ahead; any other code is passed
                // unchanged to didFinishedBilling, and the store is never contacted.
                if(responseCode == 0) {
                    if (RALVATIX.isGoogleStore())
                        GPGoogleIAP.purchaseItem(productID);
                    else
                        GPOnestoreIAP.purchaseItem(productID);
                } else {
                    RALVATIX.getMainListener().didFinishedBilling(responseCode);
                }
            }
        });
    }

    /**
     * Unlike purchaseItem, this skips the initPurchase check and starts the store purchase at
     * once, with billingType set to subscription.
     */
    public static void subscribeItem(final String productID) {
        clearBillingInfo();

        // 2 = subscription
        billingType = GPConfig.EBillingType.EBILLING_TYPE_SUBSCRIPTION;
        if (RALVATIX.isGoogleStore())
            GPGoogleIAP.purchaseItem(productID);
        else
            GPOnestoreIAP.purchaseItem(productID);
    }

    /**
     * The productID argument appears only in the log, because the verify call takes just the
     * listener. GPGoogleIAP.consumeItem calls this after a successful consume, so this listener
     * delivers the final purchase result.
     */
    public static void verifyItem(String productID) {
        GPPlatformAPI.sendLog("Billing", "[verifyItem] productID : " + productID, null);
        GPPlatformAPI.verifyItem(new RALVATIX.GPCommonListener() {
            @Override
            public void didSuccessed() {
                RALVATIX.getMainListener().didFinishedBilling(0);
            }

            @Override
            public void didFailed() {
                RALVATIX.getMainListener().didFinishedBilling(-1);
            }
        });
    }

    /**
     * Only the per-transaction strings are blanked; billingType and the restore lists are left as
     * they are.
     */
    private static void clearBillingInfo() {
        packageName = "";
        productID = "";
        productPrice = "";
        productCurrency = "";
        purchaseReceipt = "";
        purchaseSignature = "";
        purchaseToken = "";
        purchaseTransactionID = "";
        paymentKey = "";
    }

    /**
     * For the Google store, the server's product list supplies the keys that are then queried on
     * Google Play. For example, a response [{"marketProductKey":"a"},{"marketProductKey":"b"}]
     * yields the list [a, b] for GPGoogleIAP.getAllProducts. Other stores are given the country
     * code directly.
     */
    public static void getAllProducts(String countryCode) {
        if (RALVATIX.isGoogleStore()) {
            GPPlatformAPI.getAllProductsWithStore(countryCode, new RALVATIX.GPCommonResopnseListener() {
                @Override
                public void didReceivedResponse(String response) {
                    GPLog.pushLog("[getAllProducts] response : " + response);
                    ArrayList<String> products = new ArrayList<String>();

                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            String productKey = jsonObject.getString("marketProductKey");
                            GPLog.pushLog("[getAllProducts] productKey : " + productKey);
                            products.add(productKey);
                        }

                        GPGoogleIAP.getAllProducts(products);
                    } catch (JSONException e) {
                        // A malformed response is only printed, so this path sends no product
                        // result to the listener.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            GPPlatformAPI.getAllProducts(countryCode, null);
        }
    }
}
