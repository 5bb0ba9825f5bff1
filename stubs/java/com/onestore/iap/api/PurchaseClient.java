/*
 * Stand-in for the ONE store in-app purchase library's PurchaseClient (IAP API v5): only the calls
 * the SDK makes, with their real names and signatures. It answers unpaid; answers come on the main
 * looper. A purchase is paid only when its signature verifies against the public key the client
 * was made with (base64 X.509 RSA key, SHA512withRSA over the purchase JSON); this app holds no
 * ONE store key (AppSecurity.getPublicKey() is empty), so no purchase verifies.
 * - connect: connected, then onConnected. Before connect and after terminate every call answers
 *   onErrorRemoteException (the store service cannot be reached).
 * - isBillingSupportedAsync: onSuccess.
 * - launchPurchaseFlowAsync starts the ONE store purchase screen for result with the request code
 *   given: an Activity intent with the action "com.onestore.iap.api.PURCHASE" and the extras
 *   productId, productName, productType, developerPayload, gameUserId, promotionApplicable.
 *   The screen ends every purchase with RESULT_OK and says the outcome in its extras (a result
 *   that is not RESULT_OK is not handed on by the SDK); the host hands that result's Intent to
 *   handlePurchaseData, which reads:
 *     "responseCode" (int): 0 paid; 1 (also when absent) the user cancelled; any other code an error;
 *     "purchaseData" (String, when paid): the purchase JSON with "purchaseId" and "productId";
 *     "purchaseSignature" (String, when paid).
 *   Paid, for the product launched, with a signature that verifies: onSuccess(PurchaseData), and
 *   the purchase is owned until consumed; paid with a signature that does not verify:
 *   onErrorSecurityException, nothing owned; otherwise onError with the code's IapResult
 *   (RESULT_USER_CANCELED is 1).
 *   Nothing is paid on the screen itself: it ends with the user cancelling.
 * - queryPurchasesAsync: the owned purchases of the type (none unless a paid screen result verified).
 * - consumeAsync: an owned purchase is given up, onSuccess; otherwise onError(RESULT_ITEM_NOT_OWNED).
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PurchaseClient {
	private static final String ACTION_PURCHASE = "com.onestore.iap.api.PURCHASE";
	private static final String ACTION_UPDATE_OR_INSTALL = "com.onestore.iap.api.UPDATE_OR_INSTALL";

	public interface ServiceConnectionListener {
		void onConnected();

		void onDisconnected();

		void onErrorNeedUpdateException();
	}

	public interface BillingSupportedListener {
		void onSuccess();

		void onError(IapResult result);

		void onErrorRemoteException();

		void onErrorSecurityException();

		void onErrorNeedUpdateException();
	}

	public interface PurchaseFlowListener {
		void onSuccess(PurchaseData purchaseData);

		void onError(IapResult result);

		void onErrorRemoteException();

		void onErrorSecurityException();

		void onErrorNeedUpdateException();
	}

	public interface ConsumeListener {
		void onSuccess(PurchaseData purchaseData);

		void onError(IapResult result);

		void onErrorRemoteException();

		void onErrorSecurityException();

		void onErrorNeedUpdateException();
	}

	public interface QueryPurchaseListener {
		void onSuccess(List<PurchaseData> purchaseDataList, String productType);

		void onError(IapResult result);

		void onErrorRemoteException();

		void onErrorSecurityException();

		void onErrorNeedUpdateException();
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final String base64PublicKey;
	private boolean connected = false;
	private PurchaseFlowListener flowListener = null;
	private String flowProductId = null;
	private String flowProductType = null;
	/** Owned purchases and their product types, index-aligned. */
	private final List<PurchaseData> owned = new ArrayList<PurchaseData>();
	private final List<String> ownedTypes = new ArrayList<String>();

	public PurchaseClient(Context context, String base64PublicKey) {
		this.base64PublicKey = base64PublicKey;
	}

	public void connect(final ServiceConnectionListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				listener.onConnected();
			}
		});
	}

	public void terminate() {
		connected = false;
		flowListener = null;
	}

	public static void launchUpdateOrInstallFlow(Activity activity) {
		try {
			activity.startActivity(new Intent(ACTION_UPDATE_OR_INSTALL));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (connected)
					listener.onSuccess();
				else
					listener.onErrorRemoteException();
			}
		});
	}

	public boolean launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
			String productType, String developerPayload, String gameUserId, boolean promotionApplicable, final PurchaseFlowListener listener) {
		if (!connected) {
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onErrorRemoteException();
				}
			});
			return false;
		}
		Intent screen = new Intent(ACTION_PURCHASE);
		screen.putExtra("productId", productId);
		screen.putExtra("productName", productName);
		screen.putExtra("productType", productType);
		screen.putExtra("developerPayload", developerPayload);
		screen.putExtra("gameUserId", gameUserId);
		screen.putExtra("promotionApplicable", promotionApplicable);
		try {
			activity.startActivityForResult(screen, requestCode);
		} catch (ActivityNotFoundException e) {
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onErrorNeedUpdateException();
				}
			});
			return false;
		}
		flowListener = listener;
		flowProductId = productId;
		flowProductType = productType;
		return true;
	}

	/** Ends the purchase flow in progress with the purchase screen's result; false when none waits for it. */
	public boolean handlePurchaseData(Intent data) {
		PurchaseFlowListener listener = flowListener;
		if (listener == null || data == null)
			return false;
		flowListener = null;
		int code = data.getIntExtra("responseCode", IapResult.RESULT_USER_CANCELED.getCode());
		if (code != 0) {
			listener.onError(IapResult.getResult(code));
			return true;
		}
		PurchaseData purchase;
		try {
			purchase = new PurchaseData(data.getStringExtra("purchaseData"), data.getStringExtra("purchaseSignature"));
		} catch (JSONException e) {
			listener.onError(IapResult.RESULT_ERROR);
			return true;
		}
		if (!purchase.getProductId().equals(flowProductId)) {
			listener.onError(IapResult.RESULT_ERROR);
			return true;
		}
		if (!verified(purchase)) {
			listener.onErrorSecurityException();
			return true;
		}
		owned.add(purchase);
		ownedTypes.add(flowProductType);
		listener.onSuccess(purchase);
		return true;
	}

	/** Whether the purchase's signature is its JSON signed with the private half of the client's key. */
	private boolean verified(PurchaseData purchase) {
		try {
			Signature check = Signature.getInstance("SHA512withRSA");
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
			check.update(purchase.getPurchaseData().getBytes(StandardCharsets.UTF_8));
			return check.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					listener.onErrorRemoteException();
					return;
				}
				List<PurchaseData> list = new ArrayList<PurchaseData>();
				for (int i = 0; i < owned.size(); i++) {
					if (ownedTypes.get(i).equals(productType))
						list.add(owned.get(i));
				}
				listener.onSuccess(list, productType);
			}
		});
	}

	public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					listener.onErrorRemoteException();
					return;
				}
				for (int i = 0; i < owned.size(); i++) {
					if (owned.get(i).getPurchaseId().equals(purchaseData.getPurchaseId())) {
						owned.remove(i);
						ownedTypes.remove(i);
						listener.onSuccess(purchaseData);
						return;
					}
				}
				listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
			}
		});
	}
}
