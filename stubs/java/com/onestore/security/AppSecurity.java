/*
 * Stand-in for ONE store's AppSecurity helper: the app's ONE store public key, the developer
 * payload and the purchase signature check. This app holds no ONE store key, so getPublicKey
 * answers "" and verifyPurchase refuses every purchase.
 */
package com.onestore.security;

import java.security.SecureRandom;

public class AppSecurity {
	private static final String PUBLIC_KEY = "";
	private static final String PAYLOAD_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	public static String getPublicKey() {
		return PUBLIC_KEY;
	}

	/** A fresh random payload of 20 letters and digits. */
	public static String generatePayload() {
		StringBuilder payload = new StringBuilder();
		for (int i = 0; i < 20; i++)
			payload.append(PAYLOAD_CHARS.charAt(random.nextInt(PAYLOAD_CHARS.length())));
		return payload.toString();
	}

	/** A signature can only be checked against a key: with none, no purchase is verified. */
	public static boolean verifyPurchase(String signedData, String signature) {
		return false;
	}
}
