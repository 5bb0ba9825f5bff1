/*
 * Stand-in for the store app's billing service (Play billing v3): the service object a host binds
 * for the intent that GPGoogleIAP binds (action "com.android.vending.billing.InAppBillingService.BIND",
 * package "com.android.vending"); under Robolectric, with ShadowApplication's
 * setComponentNameAndServiceForBindServiceForIntent. It answers unpaid:
 * - getSkuDetails answers the asked products found in its own list (product(productId, type));
 * - getBuyIntent answers a PendingIntent for its buy screen (an Activity intent with ACTION_BUY and
 *   the extras packageName, sku, type, developerPayload). Nothing is paid there: the screen ends
 *   cancelled, which the host hands back as the activity result (request 1001) RESULT_CANCELED with
 *   the extra RESPONSE_CODE 1 (user canceled);
 * - no purchase is owned: getPurchases answers empty lists, consumePurchase answers 8 (not owned).
 * The answers come from the overridable product, ownedPurchases and consume.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UnpaidStore extends IInAppBillingService.Stub {
	/** Action of the buy screen started by getBuyIntent's PendingIntent. */
	public static final String ACTION_BUY = "com.android.vending.billing.UnpaidStore.BUY";

	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	/** productId, type, title, description, price in micros, currency. */
	private static final String[][] PRODUCTS = {
		{"gem100", "inapp", "Gem 100", "A pack of 100 gems", "1100000000", "KRW"},
		{"gem500", "inapp", "Gem 500", "A pack of 500 gems", "5500000000", "KRW"},
		{"sub_month", "subs", "Monthly pass", "A pass renewed every month", "9900000000", "KRW"},
	};

	private final Context context;

	/** The context makes the buy screen's PendingIntent. */
	public UnpaidStore(Context context) {
		this.context = context;
	}

	/** The product's details in the v3 JSON shape, or null when the store has no such product. */
	protected JSONObject product(String productId, String type) {
		for (String[] p : PRODUCTS) {
			if (p[0].equals(productId) && p[1].equals(type)) {
				long micros = Long.parseLong(p[4]);
				NumberFormat format = NumberFormat.getCurrencyInstance(Locale.KOREA);
				format.setCurrency(Currency.getInstance(p[5]));
				try {
					JSONObject o = new JSONObject();
					o.put("productId", p[0]);
					o.put("type", p[1]);
					o.put("title", p[2]);
					o.put("description", p[3]);
					o.put("price", format.format(micros / 1000000.0));
					o.put("price_amount_micros", micros);
					o.put("price_currency_code", p[5]);
					return o;
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}

	/** The owned purchases of the type, each as purchase data JSON. This store owns none. */
	protected ArrayList<String> ownedPurchases(String type) {
		return new ArrayList<String>();
	}

	/** Gives up an owned purchase (its purchase data JSON) when it is consumed. */
	protected void consume(String purchaseData) {
	}

	private static boolean knownType(String type) {
		return "inapp".equals(type) || "subs".equals(type);
	}

	private static Bundle response(int code) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}

	private static String field(String json, String name) {
		try {
			return new JSONObject(json).optString(name, "");
		} catch (JSONException e) {
			return "";
		}
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		if (apiVersion < 3)
			return response(RESULT_BILLING_UNAVAILABLE);
		if (!knownType(type) || skusBundle == null || !skusBundle.containsKey("ITEM_ID_LIST"))
			return response(RESULT_DEVELOPER_ERROR);
		ArrayList<String> details = new ArrayList<String>();
		for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			JSONObject p = product(id, type);
			if (p != null)
				details.add(p.toString());
		}
		Bundle b = response(RESULT_OK);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (apiVersion < 3)
			return response(RESULT_BILLING_UNAVAILABLE);
		if (!knownType(type))
			return response(RESULT_DEVELOPER_ERROR);
		if (product(sku, type) == null)
			return response(RESULT_ITEM_UNAVAILABLE);
		for (String data : ownedPurchases(type)) {
			if (sku.equals(field(data, "productId")))
				return response(RESULT_ITEM_ALREADY_OWNED);
		}
		Intent screen = new Intent(ACTION_BUY);
		screen.putExtra("packageName", packageName);
		screen.putExtra("sku", sku);
		screen.putExtra("type", type);
		screen.putExtra("developerPayload", developerPayload);
		PendingIntent buy = PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		Bundle b = response(RESULT_OK);
		b.putParcelable("BUY_INTENT", buy);
		return b;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		if (apiVersion < 3)
			return response(RESULT_BILLING_UNAVAILABLE);
		if (!knownType(type))
			return response(RESULT_DEVELOPER_ERROR);
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> datas = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String data : ownedPurchases(type)) {
			items.add(field(data, "productId"));
			datas.add(data);
			signatures.add("");
		}
		Bundle b = response(RESULT_OK);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", datas);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		if (apiVersion < 3)
			return RESULT_BILLING_UNAVAILABLE;
		if (purchaseToken == null || purchaseToken.length() == 0)
			return RESULT_DEVELOPER_ERROR;
		for (String data : ownedPurchases("inapp")) {
			if (purchaseToken.equals(field(data, "purchaseToken"))) {
				consume(data);
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}
}
