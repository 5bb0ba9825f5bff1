/*
 * Stand-in for the ONE store in-app purchase library's IapResult (IAP API v5): the result codes
 * this stand-in answers with. 1 is the user cancelling; 6, 7 and 8 are an error, an item already
 * owned and an item not owned, as the billing codes the SDK reads.
 */
package com.onestore.iap.api;

public enum IapResult {
	RESULT_USER_CANCELED(1, "User canceled the purchase"),
	RESULT_ERROR(6, "Error during the purchase"),
	RESULT_ITEM_ALREADY_OWNED(7, "Item is already owned"),
	RESULT_ITEM_NOT_OWNED(8, "Item is not owned");

	private final int code;
	private final String description;

	IapResult(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	/** The result with this code; an unknown code is an error. */
	static IapResult getResult(int code) {
		for (IapResult r : values()) {
			if (r.code == code)
				return r;
		}
		return RESULT_ERROR;
	}
}
