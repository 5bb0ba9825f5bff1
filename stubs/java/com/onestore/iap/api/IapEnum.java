/*
 * Stand-in for the ONE store in-app purchase library's IapEnum (IAP API v5): only the product
 * types the SDK uses.
 */
package com.onestore.iap.api;

public class IapEnum {
	public enum ProductType {
		IN_APP("inapp"),
		AUTO("auto");

		private final String type;

		ProductType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}
}
