/*
 * Drives purchases through the Google Play in-app billing service (API version 3), bound over
 * AIDL. initIAP binds the service and stores the binder in mService once it connects. purchaseItem
 * then requests a buy intent and launches it, and Play returns the result through
 * onActivityResult. That method records price, receipt and token in GPBilling and consumes the
 * purchase, and consumeItem passes on to GPBilling.verifyItem, which sends the final outcome to
 * the main listener. getAllProducts queries details for a list of IDs and reports them as a
 * simplified JSON array.
 */
package com.ralvatix.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.ralvatix.core.GPConfig;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;

import java.util.ArrayList;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPGoogleIAP {
    /**
     * These values match the Play billing response codes for success and user cancellation.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /**
     * Set only when the bind in initIAP connects. Every billing call dereferences it, so initIAP
     * must run and the connection must finish before any purchase or product query.
     */
    private static IInAppBillingService mService = null;
    private static ServiceConnection mServiceConn = null;
    public static void initIAP() {
        GPLog.pushLog("[GPGoogleIAP] initIAP");
        Context context = RALVATIX.getContext();
        if (context != null) {
            // onServiceDisconnected only logs, so mService keeps the old binder after a
            // disconnect.
            mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    GPLog.pushLog("onServiceDisconnected");
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    GPLog.pushLog("onServiceConnected");
                    mService = IInAppBillingService.Stub.asInterface(service);
                }
            };

            // The intent targets the Play Store package explicitly, because Android requires an
            // explicit intent to bind a service.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    public static void purchaseItem(final String productID) {
        GPLog.pushLog("[GPGoogleIAP] purchaseItem : " + productID);
        // An empty ID is only logged; no billing callback is made, so the caller gets no result.
        if (productID.length() <= 0) {
            GPLog.pushLog("[purchaseItem] productID is none.");
        } else {
            Context context = RALVATIX.getContext();
            if (context != null) {
                // The ID is stored before the hop to the UI thread because onActivityResult later
                // reads it to look up the purchased SKU's price. The context must be an Activity,
                // since the UI-thread hop and the buy intent both run on it.
                GPBilling.productID = productID;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bundle buyIntentBundle;
                            // billingType selects the product type: consumables query inapp and
                            // everything else queries subs. The last argument is a fixed developer
                            // payload string.
                            if(GPBilling.billingType == GPConfig.EBillingType.EBILLING_TYPE_CONSUMABLE) {
                                buyIntentBundle = mService.getBuyIntent(3, RALVATIX.getContext().getPackageName(), GPBilling.productID, "inapp", "etdez+V7g/yqDXvKRqq+JTFn4uQZbgezezepf9RzJ");
                            } else {
                                buyIntentBundle = mService.getBuyIntent(3, RALVATIX.getContext().getPackageName(), GPBilling.productID, "subs", "etdez+V7g/yqDXvKRqq+JTFn4uQZbgezezepf9RzJ");
                            }
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            GPLog.pushLog("[purchaseItem] (play) purchase : " + pendingIntent);
                            // When no buy intent comes back, every owned inapp purchase is
                            // consumed so that a later attempt can proceed, and no listener result
                            // is sent. Otherwise the intent is started with REQUEST_PURCHASE_IAP,
                            // and the result arrives in onActivityResult.
                            if (pendingIntent == null) {
                                GPLog.pushLog("[purchaseItem] pendingIntent is null.");
                                try {
                                    Bundle result = mService.getPurchases(3, RALVATIX.getContext().getPackageName(), "inapp", null);
                                    ArrayList<String> datalist = result.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                    for (String purchaseItem : datalist) {
                                        JSONObject jo = new JSONObject(purchaseItem);
                                        String token = jo.getString("purchaseToken");
                                        mService.consumePurchase(3, RALVATIX.getContext().getPackageName(), token);
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ((Activity) RALVATIX.getContext()).startIntentSenderForResult(pendingIntent.getIntentSender(), RALVATIX.REQUEST_PURCHASE_IAP, new Intent(), 0, 0, 0);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Consuming clears ownership so a consumable can be bought again. On success,
     * GPBilling.verifyItem produces the final 0 or -1, a non-OK result reports -1 directly, and a
     * RemoteException is only printed with no listener call.
     */
    private static void consumeItem(String token) {
        GPLog.pushLog("[GPGoogleIAP] consumeItem : " + token);
        try {
            int consume = mService.consumePurchase(3, RALVATIX.getContext().getPackageName(), token);
            if (consume == BILLING_RESPONSE_RESULT_OK) {
                GPBilling.verifyItem(GPBilling.productID);
                GPLog.pushLog("[consumeItem] consume is finished : " + token);
            } else {
                RALVATIX.getMainListener().didFinishedBilling(-1);
                GPLog.pushLog("[consumeItem] consume is failed.");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw DETAILS_LIST text, or "[]" when there is nothing to query or the query
     * fails, while the listener receives the reformatted array. A null or empty list reports an
     * empty string without querying.
     */
    public static String getAllProducts(ArrayList<String> products) {
        String restoreProducts = "[]";
        GPLog.pushLog("[getAllProducts] products : " + products);

        if (products == null || products.size() <= 0) {
            RALVATIX.getMainListener().didFinishedGetAllProducts("");
        } else {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", products);
            try {
                Bundle skuDetails;
                // Uses whatever billingType the last purchase set, so the list is fetched as
                // subscriptions if the most recent request was a subscription.
                if(GPBilling.billingType == GPConfig.EBillingType.EBILLING_TYPE_CONSUMABLE)
                    skuDetails = mService.getSkuDetails(3, RALVATIX.getContext().getPackageName(), "inapp", querySkus);
                else
                    skuDetails = mService.getSkuDetails(3, RALVATIX.getContext().getPackageName(), "subs", querySkus);

                if (skuDetails != null) {
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                    GPLog.pushLog("[getAllProducts] responseList : " + responseList);
                    restoreProducts = responseList.toString();

                    JSONArray products_array = new JSONArray();
                    for (String response : responseList) {
                        try {
                            JSONObject object = new JSONObject(response);
                            GPLog.pushLog("[getAllProducts] object : " + object.toString());

                            String title = object.getString("title");
                            String description = object.getString("description");
                            String productId = object.getString("productId");
                            String price = object.getString("price_amount_micros");
                            String currency = object.getString("price_currency_code");
                            // Currency.getSymbol uses the default locale, so the same code, such
                            // as USD, may show as $ or US$ depending on the device.
                            Currency c = Currency.getInstance(currency);
                            String symbol = c.getSymbol();
                            // Play reports prices in micros, and integer division drops the
                            // fraction: 1990000 micros becomes "1" and 990000 becomes "0".
                            price = String.valueOf(Long.parseLong(price) / 1000000L);

                            // Each output entry carries price, currency, currency_symbol, title,
                            // description and productId. An entry whose JSON lacks one of the read
                            // fields throws JSONException and is left out.
                            JSONObject product = new JSONObject();
                            product.put("price", price);
                            product.put("currency", currency);
                            product.put("currency_symbol", symbol);
                            product.put("title", title);
                            product.put("description", description);
                            product.put("productId", productId);
                            products_array.put(product);

                            GPLog.pushLog("[getAllProducts] price : " + price + " currency : " + currency + " symbol : " + symbol);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    RALVATIX.getMainListener().didFinishedGetAllProducts(products_array.toString());
                    return restoreProducts;
                }
                RALVATIX.getMainListener().didFinishedGetAllProducts("");
            } catch (RemoteException e) {
                e.printStackTrace();
                RALVATIX.getMainListener().didFinishedGetAllProducts("");
                return restoreProducts;
            }
            RALVATIX.getMainListener().didFinishedGetAllProducts("");
        }

        return restoreProducts;
    }

    /**
     * Returns true only for REQUEST_PURCHASE_IAP, so the host activity can tell whether this class
     * handled the result; other request codes are ignored.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        GPLog.pushLog("[GPGoogleIAP] onActivityResult - requestCode : " + requestCode + " resultCode : " + resultCode + " data : " + data);
        boolean isOnResult = false;
        if (requestCode == RALVATIX.REQUEST_PURCHASE_IAP) {
            isOnResult = true;
            // The details of GPBilling.productID are looked up first so that price and currency
            // can be recorded. A RemoteException leaves skuDetails null, and the price step is
            // then skipped.
            ArrayList<String> skuList = new ArrayList<String>();
            skuList.add(GPBilling.productID);
            Bundle 	querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            Bundle skuDetails = null;
            try {
                if(GPBilling.billingType == GPConfig.EBillingType.EBILLING_TYPE_CONSUMABLE)
                    skuDetails = mService.getSkuDetails(3, RALVATIX.getContext().getPackageName(), "inapp", querySkus);
                else
                    skuDetails = mService.getSkuDetails(3, RALVATIX.getContext().getPackageName(), "subs", querySkus);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // A null intent, meaning no result data, is reported as failure.
            if(data == null) {
                GPLog.pushLog("[onActivityResult] data is null.");
                RALVATIX.getMainListener().didFinishedBilling(-1);
            } else {
                // A missing RESPONSE_CODE defaults to 0 and is therefore treated as success.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                GPLog.pushLog("[onActivityResult] responseCode : " + responseCode);

                if (responseCode != BILLING_RESPONSE_RESULT_OK) {
                    String error = String.format("%d", responseCode);
                    // The response code is used directly as an index into
                    // GPConfig.EIAPResponseMessage, so it must lie within that array's bounds.
                    String message = GPConfig.EIAPResponseMessage[responseCode];
                    GPPlatformAPI.logIAP(error, message, null);
                }

                if (responseCode == BILLING_RESPONSE_RESULT_OK ) {
                    if (skuDetails != null) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        GPLog.pushLog("[onActivityResult] responseList : " + responseList);
                        // With one queried SKU this loop normally runs once; if several entries
                        // come back, the last entry's price and currency are the ones kept.
                        for (String response : responseList) {
                            try {
                                JSONObject object = new JSONObject(response);

                                String price = object.getString("price_amount_micros");
                                String currency = object.getString("price_currency_code");
                                // As in getAllProducts, only whole units are kept, so 1990000
                                // micros is stored as "1".
                                price = String.valueOf(Long.parseLong(price) / 1000000L);
                                GPBilling.productPrice = price;
                                GPBilling.productCurrency = currency;

                                GPLog.pushLog("[onActivityResult] price : " + price + " currency : " + currency);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    GPLog.pushLog("[onActivityResultForIAB] PURCHASE DATA: " + purchaseData);

                    // Both Play's response code and the activity result code must show success
                    // before the purchase is consumed.
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            if (purchaseData.length() > 0) {
                                GPBilling.purchaseReceipt = purchaseData;
                            }
                            if (dataSignature.length() > 0) {
                                GPBilling.purchaseSignature = dataSignature;
                            }

                            // A receipt that fails to parse, or that lacks productId,
                            // purchaseToken or packageName, reports -1 without consuming.
                            JSONObject jo = new JSONObject(purchaseData);
                            String productID = jo.getString("productId");
                            String token = jo.getString("purchaseToken");
                            String packageName = jo.getString("packageName");
                            GPBilling.packageName = packageName;
                            GPBilling.purchaseToken = token;

                            // Consumption is the last step, and its outcome, passed through
                            // verifyItem, is what finally reaches didFinishedBilling.
                            consumeItem(token);
                        } catch (JSONException e) {
                            GPLog.pushLog("[onActivityResult] Failed to verify to purchase.");
                            RALVATIX.getMainListener().didFinishedBilling(-1);
                            e.printStackTrace();
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        // A cancelled activity result is reported as -2, separate from the -1
                        // failure code.
                        GPLog.pushLog("[onActivityResult] canceled to purchase.");
                        RALVATIX.getMainListener().didFinishedBilling(-2);
                    }
                } else if (responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED ) {
                    // Play's own user-cancel code also maps to -2, and any other non-OK code maps
                    // to -1.
                    GPLog.pushLog("[onActivityResult] canceled to purchase.(BILLING_RESPONSE_RESULT_USER_CANCELED)");
                    RALVATIX.getMainListener().didFinishedBilling(-2);
                } else {
                    RALVATIX.getMainListener().didFinishedBilling(-1);
                }
            }
        }
        return isOnResult;
    }
}
