/*
 * Stand-in for the ONE store in-app purchase library's PurchaseData (IAP API v5): a purchase read
 * from its JSON (the fields "purchaseId" and "productId" are required) and its signature.
 */
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
	private final String purchaseData;
	private final String signature;
	private final String purchaseId;
	private final String productId;

	PurchaseData(String purchaseData, String signature) throws JSONException {
		if (purchaseData == null)
			throw new JSONException("no purchase data");
		JSONObject o = new JSONObject(purchaseData);
		this.purchaseData = purchaseData;
		this.signature = signature == null ? "" : signature;
		this.purchaseId = o.getString("purchaseId");
		this.productId = o.getString("productId");
	}

	public String getPurchaseData() {
		return purchaseData;
	}

	public String getSignature() {
		return signature;
	}

	public String getPurchaseId() {
		return purchaseId;
	}

	public String getProductId() {
		return productId;
	}

	@Override
	public String toString() {
		return purchaseData;
	}
}
