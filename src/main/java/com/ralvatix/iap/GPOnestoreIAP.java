/*
 * Wraps the ONE store PurchaseClient in static methods for buying and restoring one-time in-app
 * items, and reports results to the game through RALVATIX.getMainListener(). initIAP must run
 * first: it creates the shared client and connects, and the connection callback then asks whether
 * billing is supported. A purchase runs from purchaseItem through launchPurchaseFlowAsync and
 * onActivityResult to the purchase-flow listener. It then consumes the item and fills GPBilling
 * before calling GPBilling.verifyItem. A restore runs from loadPurchase through
 * queryPurchasesAsync to onLoadPurchaseInApp, which consumes each purchase whose signature
 * verifies and hands the collected IDs to GPPlatformAPI.verifyItemForRestore.
 */
package com.ralvatix.iap;

import android.app.Activity;
import android.content.Intent;

import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.onestore.security.AppSecurity;

import java.util.ArrayList;
import java.util.List;

/**
 * Static wrapper around the ONE store PurchaseClient. All state is shared, and results reach the
 * game through RALVATIX.getMainListener().
 */
public class GPOnestoreIAP {

    /**
     * Passed as the API version to every PurchaseClient request made in this class: billing check,
     * purchase, query and consume.
     */
    private static final int IAP_API_VERSION = 5;
    /**
     * Null until initIAP runs. Most entry points log and return when it is null, but
     * requestPayment and onActivityResult call it directly. finishIAP terminates the client
     * without setting this field back to null.
     */
    private static PurchaseClient mPurchaseClient;

    /**
     * Replaced with a freshly generated payload on every requestPayment call and sent with that
     * purchase request.
     */
    private static String devPayload = "";

    /**
     * Passed to connect() in initIAP. A successful connection moves straight on to the
     * billing-support check, so that check never runs before the service is bound.
     */
    private static PurchaseClient.ServiceConnectionListener mServiceConnectionListener =
            new PurchaseClient.ServiceConnectionListener() {
                @Override
                public void onConnected() {
                    GPLog.pushLog("Service connected");
                    checkBillingSupportedAndLoadPurchases();
                }

                @Override
                public void onDisconnected() {

                    GPLog.pushLog("Service disconnected");
                }

                @Override
                public void onErrorNeedUpdateException() {

                    GPLog.pushLog("connect onError, 원스토어 서비스앱의 " +
                            "업데이트가 필요합니다");
                    updateOrInstallOneStoreService();

                }
            };

    /**
     * Every callback here only logs or alerts; none reports to the main listener, so the game gets
     * no billing-support result.
     */
    private static PurchaseClient.BillingSupportedListener mBillingSupportedListener =
            new PurchaseClient.BillingSupportedListener() {

                @Override
                public void onSuccess() {
                    GPLog.pushLog("isBillingSupportedAsync onSuccess");
                }

                @Override
                public void onError(IapResult result) {

                    GPLog.pushLog("isBillingSupportedAsync onError, " + result.toString());
                }

                @Override
                public void onErrorRemoteException() {

                    GPLog.pushLog("isBillingSupportedAsync onError, 원스토어 서비스와 " +
                            "연결을 할 수 없습니다");
                    GPUtil.showAlert("원스토어 서비스와 연결을 할 수 없습니다");

                }

                @Override
                public void onErrorSecurityException() {

                    GPLog.pushLog("isBillingSupportedAsync onError, " +
                            "비정상 앱에서 결제가 요청되었습니다");
                    GPUtil.showAlert("비정상 앱에서 결제가 요청되었습니다");

                }

                @Override
                public void onErrorNeedUpdateException() {

                    GPLog.pushLog("isBillingSupportedAsync onError, " +
                            "원스토어 서비스앱의 업데이트가 필요합니다");
                    updateOrInstallOneStoreService();

                }
            };

    /**
     * Receives the outcome of launchPurchaseFlowAsync. Every path either consumes the item,
     * reloads purchases, or reports didFinishedBilling with -2 (cancel) or -1 (failure).
     */
    private static PurchaseClient.PurchaseFlowListener mPurchaseFlowListener =
            new PurchaseClient.PurchaseFlowListener() {


                @Override
                public void onSuccess(PurchaseData purchaseData) {
                    GPLog.pushLog("launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());
                    // The item is consumed before anything is reported to the game; the game
                    // learns of success only later, through mConsumeListener and
                    // GPBilling.verifyItem.
                    consumeItem(purchaseData);

                }

                @Override
                public void onError(IapResult result) {
                    // The numeric result code is sent as a decimal string, so code 7 is logged as
                    // "7", together with the store's description.
                    String paymentLog = String.format("%d", result.getCode());
                    GPPlatformAPI.logIAP(paymentLog, result.getDescription(),null);


                    // 1: user canceled
                    if ( result.getCode() == 1) {
                        GPLog.pushLog("[requestPayment] canceled to purchase.(CRBILLING_CANCELED)");
                        RALVATIX.getMainListener().didFinishedBilling(-2);
                    }

                    // 7: item already owned, reload purchases
                    else if (result.getCode() == 7) {
                        // No didFinishedBilling call is made on this path; the outcome reaches the
                        // game only through the restore query's callbacks.
                        loadPurchase(IapEnum.ProductType.IN_APP);
                    }

                    else {
                        GPLog.pushLog("[requestPayment] failed to purchase.(EBILLING_FAILED)");
                        RALVATIX.getMainListener().didFinishedBilling(-1);
                    }

                    GPLog.pushLog("launchPurchaseFlowAsync onError, " + result.toString());

                }

                @Override
                public void onErrorRemoteException() {

                    GPLog.pushLog("launchPurchaseFlowAsync onError, " +
                            "원스토어 서비스와 연결을 할 수 없습니다");
                    GPUtil.showAlert("원스토어 서비스와 연결을 할 수 없습니다");
                    RALVATIX.getMainListener().didFinishedBilling(-1);

                }

                @Override
                public void onErrorSecurityException() {

                    GPLog.pushLog("launchPurchaseFlowAsync onError, " +
                            "비정상 앱에서 결제가 요청되었습니다");
                    GPUtil.showAlert("비정상 앱에서 결제가 요청되었습니다");
                    RALVATIX.getMainListener().didFinishedBilling(-1);

                }

                @Override
                public void onErrorNeedUpdateException() {

                    GPLog.pushLog("launchPurchaseFlowAsync onError, " +
                            "원스토어 서비스앱의 업데이트가 필요합니다");
                    updateOrInstallOneStoreService();
                    RALVATIX.getMainListener().didFinishedBilling(-1);

                }
            };


    /**
     * Consumes a newly bought item. On success it fills the shared GPBilling fields and starts
     * verification; on any error it reports didFinishedBilling(-1).
     */
    private static PurchaseClient.ConsumeListener mConsumeListener =
            new PurchaseClient.ConsumeListener() {

                @Override
                public void onSuccess(PurchaseData purchaseData) {
                    GPLog.pushLog("ConsumeListener onSuccess, " + purchaseData.toString());

                    // Both the receipt and the transaction ID are set to the same purchase ID. The
                    // price is left empty and the currency is fixed to KRW.
                    GPBilling.purchaseReceipt = purchaseData.getPurchaseId();
                    GPBilling.productPrice = "";
                    GPBilling.productCurrency = "KRW";
                    GPBilling.purchaseTransactionID = purchaseData.getPurchaseId();
                    GPLog.pushLog("[ConsumeListener] txid : " + GPBilling.purchaseTransactionID + " receipt : " +GPBilling.purchaseReceipt);
                    // Reads GPBilling.productID, which purchaseItem set before the purchase began.
                    // Changing that field while a purchase is running would verify the wrong
                    // product.
                    GPBilling.verifyItem(GPBilling.productID);


                }

                @Override
                public void onErrorRemoteException() {

                    GPLog.pushLog("ConsumeListener onError, " +
                            "원스토어 서비스와 연결을 할 수 없습니다");
                    GPUtil.showAlert("원스토어 서비스와 연결을 할 수 없습니다");
                    GPLog.pushLog("[ConsumeListener] failed to purchase.(EBILLING_FAILED)");
                    RALVATIX.getMainListener().didFinishedBilling(-1);

                }

                @Override
                public void onErrorSecurityException() {

                    GPLog.pushLog("ConsumeListener onError, 비정상 앱에서 결제가 요청되었습니다");
                    GPUtil.showAlert("비정상 앱에서 결제가 요청되었습니다");
                    GPLog.pushLog("[ConsumeListener] failed to purchase.(EBILLING_FAILED)");
                    RALVATIX.getMainListener().didFinishedBilling(-1);

                }

                @Override
                public void onErrorNeedUpdateException() {

                    GPLog.pushLog("ConsumeListener onError, " +
                            "원스토어 서비스앱의 업데이트가 필요합니다");
                    updateOrInstallOneStoreService();
                    GPLog.pushLog("[ConsumeListener] failed to purchase.(EBILLING_FAILED)");
                    RALVATIX.getMainListener().didFinishedBilling(-1);

                }

                @Override
                public void onError(IapResult result) {

                    GPLog.pushLog("ConsumeListener onError, " + result.toString());
                    GPUtil.showAlert(result.getDescription());
                    GPLog.pushLog("[ConsumeListener] failed to purchase.(EBILLING_FAILED)");
                    RALVATIX.getMainListener().didFinishedBilling(-1);

                }
            };

    /**
     * Used only for consumes started during a restore. Success only logs, so the restore result is
     * not delayed by the consume. Errors report didFinishedBilling(-1) in the same way as the
     * purchase consume listener.
     */
    private static PurchaseClient.ConsumeListener mConsumeListenerForRestore =
            new PurchaseClient.ConsumeListener() {

                @Override
                public void onSuccess(PurchaseData purchaseData) {
                    GPLog.pushLog("ConsumeListenerForRestore onSuccess, " + purchaseData.toString());
                    // Logs the shared GPBilling fields, not values taken from purchaseData.
                    GPLog.pushLog("[ConsumeListenerForRestore] txid : " + GPBilling.purchaseTransactionID + " receipt : " +GPBilling.purchaseReceipt);
                }

                @Override
                public void onErrorRemoteException() {

                    GPLog.pushLog("ConsumeListener onError, " +
                            "원스토어 서비스와 연결을 할 수 없습니다");
                    GPUtil.showAlert("원스토어 서비스와 연결을 할 수 없습니다");
                    GPLog.pushLog("[ConsumeListener] failed to purchase.(EBILLING_FAILED)");
                    RALVATIX.getMainListener().didFinishedBilling(-1);

                }

                @Override
                public void onErrorSecurityException() {

                    GPLog.pushLog("ConsumeListener onError, 비정상 앱에서 결제가 요청되었습니다");
                    GPUtil.showAlert("비정상 앱에서 결제가 요청되었습니다");
                    GPLog.pushLog("[ConsumeListener] failed to purchase.(EBILLING_FAILED)");
                    RALVATIX.getMainListener().didFinishedBilling(-1);

                }

                @Override
                public void onErrorNeedUpdateException() {

                    GPLog.pushLog("ConsumeListener onError, " +
                            "원스토어 서비스앱의 업데이트가 필요합니다");
                    updateOrInstallOneStoreService();
                    GPLog.pushLog("[ConsumeListener] failed to purchase.(EBILLING_FAILED)");
                    RALVATIX.getMainListener().didFinishedBilling(-1);

                }

                @Override
                public void onError(IapResult result) {

                    GPLog.pushLog("ConsumeListener onError, " + result.toString());
                    GPUtil.showAlert(result.getDescription());
                    GPLog.pushLog("[ConsumeListener] failed to purchase.(EBILLING_FAILED)");
                    RALVATIX.getMainListener().didFinishedBilling(-1);

                }
            };

    /**
     * Answers queryPurchasesAsync calls from loadPurchase. Every error path reports an empty JSON
     * array "[]" to didRestoreIAPPurchases, so the game gets a restore result even on failure.
     */
    private static PurchaseClient.QueryPurchaseListener mQueryPurchaseListener =
            new PurchaseClient.QueryPurchaseListener() {
                @Override
                public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
                    GPLog.pushLog("queryPurchasesAsync onSuccess, " + purchaseDataList.toString());

                    // The comparison ignores case. Only an IN_APP result is passed on to
                    // onLoadPurchaseInApp.
                    if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
                        onLoadPurchaseInApp(purchaseDataList);

                    } else if (IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(productType)) {

                    }

                }

                @Override
                public void onErrorRemoteException() {

                    GPLog.pushLog("queryPurchasesAsync onError, " +
                            "원스토어 서비스와 연결을 할 수 없습니다");
                    GPUtil.showAlert("원스토어 서비스와 연결을 할 수 없습니다");
                    RALVATIX.getMainListener().didRestoreIAPPurchases("[]");

                }

                @Override
                public void onErrorSecurityException() {

                    GPLog.pushLog("queryPurchasesAsync onError, " +
                            "비정상 앱에서 결제가 요청되었습니다");
                    GPUtil.showAlert("비정상 앱에서 결제가 요청되었습니다");
                    RALVATIX.getMainListener().didRestoreIAPPurchases("[]");

                }

                @Override
                public void onErrorNeedUpdateException() {

                    GPLog.pushLog("queryPurchasesAsync onError, " +
                            "원스토어 서비스앱의 업데이트가 필요합니다");
                    updateOrInstallOneStoreService();
                    RALVATIX.getMainListener().didRestoreIAPPurchases("[]");

                }

                @Override
                public void onError(IapResult result) {

                    GPLog.pushLog("queryPurchasesAsync onError, "
                            + result.toString());
                    GPUtil.showAlert(result.getDescription());
                    RALVATIX.getMainListener().didRestoreIAPPurchases("[]");

                }
            };
    /**
     * Must be called before any purchase or restore. It builds the client from the app context and
     * the public key from AppSecurity, then connects asynchronously; readiness is signalled only
     * through mServiceConnectionListener.
     */
    public static void initIAP(){

        GPLog.pushLog("[GPOnestoreIAP] initIAP");
        mPurchaseClient = new PurchaseClient(RALVATIX.getContext(), AppSecurity.getPublicKey());
        mPurchaseClient.connect(mServiceConnectionListener);

    }
    /**
     * Releases the client's service connection; the static listeners stay in place for a later
     * initIAP.
     */
    public static void finishIAP(){
        if ( mPurchaseClient == null ) {
            GPLog.pushLog("PurchaseClient is not initialized");
            return;
        }
        mPurchaseClient.terminate();
    }

    /**
     * Despite its name, it only issues the billing-support check; loading purchases is left to
     * loadPurchase.
     */
    private static void checkBillingSupportedAndLoadPurchases() {
        GPLog.pushLog("checkBillingSupportedAndLoadPurchases()");
        if ( mPurchaseClient == null ) {
            GPLog.pushLog("PurchaseClient is not initialized");
            return;
        }
        mPurchaseClient.isBillingSupportedAsync(IAP_API_VERSION, mBillingSupportedListener);

    }


    /**
     * Called from each listener's onErrorNeedUpdateException to let the user update or install the
     * store service.
     */
    private static void updateOrInstallOneStoreService() {

        // RALVATIX.getContext() must be an Activity here, otherwise the cast throws
        // ClassCastException.
        PurchaseClient.launchUpdateOrInstallFlow((Activity) RALVATIX.getContext());

    }

    /**
     * Stores the product ID in GPBilling before the request starts, because the consume-success
     * path later reads it back from there.
     */
    public static void purchaseItem(String productID) {
        GPLog.pushLog("[GPOnestoreIAP] purchaseItem : " + productID);
        GPBilling.productID = productID;
        requestPayment();
    }
    /**
     * Always returns true, whatever launchPurchaseFlowAsync returns. The store UI result comes
     * back through onActivityResult and then mPurchaseFlowListener.
     */
    private static boolean requestPayment() {

        devPayload = AppSecurity.generatePayload();
        GPLog.pushLog("[requestPayment] developer payload : " + devPayload);

        // The request code must match the one onActivityResult checks, and RALVATIX.getContext()
        // must be an Activity for the cast to succeed.
        if ( !mPurchaseClient.launchPurchaseFlowAsync (
                IAP_API_VERSION,
                (Activity)RALVATIX.getContext(),
                RALVATIX.PURCHASE_REQUEST_CODE,
                GPBilling.productID,
                "",
                IapEnum.ProductType.IN_APP.getType(),
                devPayload,
                "",
                false, mPurchaseFlowListener) ) {
        }


        GPLog.pushLog("[requestPayment] AppID : " + RALVATIX.getOnestoreID() + " PID : " + GPBilling.productID);
        return true;
    }

    /**
     * On an uninitialized client it reports "[]" at once, so the caller always gets a restore
     * callback. Otherwise the result arrives asynchronously in mQueryPurchaseListener.
     */
    public static void loadPurchase(IapEnum.ProductType productType) {
        GPLog.pushLog("loadPurchase() :: productType - " + productType.getType());

        if (mPurchaseClient == null) {
            GPLog.pushLog("PurchaseClient is not initialized");
            RALVATIX.getMainListener().didRestoreIAPPurchases("[]");
            return;
        }

        mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION,
                productType.getType(), mQueryPurchaseListener);

    }

    /**
     * A null client here means the purchase succeeded but is neither consumed nor reported to the
     * game.
     */
    private static void consumeItem(PurchaseData purchaseData) {
        GPLog.pushLog("consumeItem() :: getProductId - " + purchaseData.getProductId() +
                " getPurchaseId -" + purchaseData.getPurchaseId());
        if ( mPurchaseClient == null ) {
            GPLog.pushLog("PurchaseClient is not initialized");
            return;
        }
        mPurchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, mConsumeListener);

    }
    /**
     * Starts an asynchronous consume and returns at once; onLoadPurchaseInApp does not wait for
     * the consume to finish.
     */
    private static void consumeItemForRestore(PurchaseData purchaseData) {
        GPLog.pushLog("consumeItemForRestore() :: getProductId - " + purchaseData.getProductId() +
                " getPurchaseId -" + purchaseData.getPurchaseId());
        if ( mPurchaseClient == null ) {
            GPLog.pushLog("[consumeItemForRestore] PurchaseClient is not initialized");
            return;
        }
        mPurchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, mConsumeListenerForRestore);

    }


    /**
     * Must be forwarded from the host Activity's onActivityResult. Results with other request
     * codes are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RALVATIX.PURCHASE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Hands the returned Intent to the client so the purchase result reaches
                // mPurchaseFlowListener. A non-OK result is only logged here and does not call
                // didFinishedBilling.
                if (!mPurchaseClient.handlePurchaseData(data)) {
                    GPLog.pushLog("onActivityResult handlePurchaseData false ");
                }
            } else {
                GPLog.pushLog("onActivityResult user canceled");
            }
        }
    }

    /**
     * Only purchases whose signature passes AppSecurity.verifyPurchase are consumed and collected.
     * For example, with three purchases of which two verify, both lists hold two entries in the
     * same order, so index i in one matches index i in the other.
     */
    private static void onLoadPurchaseInApp(List<PurchaseData> purchaseDataList) {
        GPLog.pushLog("onLoadPurchaseInApp() :: purchaseDataList - " +
                purchaseDataList.toString());

        boolean result = false;

        ArrayList<String> productIds = new ArrayList<String>();
        ArrayList<String> purchaseIds = new ArrayList<String>();

        for (PurchaseData purchase : purchaseDataList) {

            // Overwritten on each pass, so it only reflects the purchase currently in the loop.
            result = AppSecurity.verifyPurchase(purchase.getPurchaseData(), purchase.getSignature());

            if (result){
                // The consume is only started here. The IDs are recorded whether or not it later
                // succeeds.
                consumeItemForRestore(purchase);
                productIds.add(purchase.getProductId());
                purchaseIds.add(purchase.getPurchaseId());

            }
        }
        // New lists replace any earlier restore data. An empty or fully unverified purchase list
        // still sets two empty lists.
        GPBilling.restoreProductIds = productIds;
        GPBilling.restorePurchaseIds = purchaseIds;

        GPLog.pushLog("onLoadPurchaseInApp() GPBilling.restorePurchaseIds : " + GPBilling.restorePurchaseIds.toString());
        // Called once the loop has finished issuing consumes, even when no purchase was collected,
        // so the restore step always proceeds.
        GPPlatformAPI.verifyItemForRestore(null);
    }

}
