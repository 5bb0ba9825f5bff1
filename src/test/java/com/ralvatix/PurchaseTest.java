/*
 * Tests the SDK's purchase, product list and restore paths by running JavaPlugin commands through
 * a UnityHost and then checking the last game callback and the text of the requests the host's
 * server received. Before each test, the host's Google billing binder is an UnpaidStore whose
 * owned in-app purchases are this class's owned list. A test marks a purchase as paid by adding
 * its data to that list, and consuming the purchase removes it again. Each test logs in with
 * either store, starts a purchase and then ends the store's screen through result(). ONE store
 * tests read and replace the SDK's PurchaseClient through the private static field
 * mPurchaseClient.
 */
package com.ralvatix;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.UnpaidStore;
import com.calsatra.sdksample.UnityHost;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.ralvatix.iap.GPOnestoreIAP;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchase on the Google and ONE stores, refusals, the product list and restore. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Built and started anew for each test in start, so no callbacks, screens or requests carry
	 * over between tests.
	 */
	private UnityHost host;
	/** What the Google store owns: empty (unpaid) unless a test pays on its buy screen. */
	private final ArrayList<String> owned = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		// Overrides store() so that the SDK binds an UnpaidStore whose owned-purchase answers come
		// from this test's owned list.
		host = new UnityHost() {
			@Override
			protected IBinder store() {
				return new UnpaidStore(RuntimeEnvironment.getApplication()) {
					@Override
					protected ArrayList<String> ownedPurchases(String type) {
						// Only "inapp" sees the shared list and "subs" is empty, so getBuyIntent's
						// already-owned check and consumePurchase, which scans "inapp", both act
						// on owned.
						return "inapp".equals(type) ? owned : new ArrayList<String>();
					}

					@Override
					protected void consume(String purchaseData) {
						// Removes the exact JSON string that consumePurchase matched by
						// purchaseToken, which lets the paid test check that owned is empty
						// afterwards.
						owned.remove(purchaseData);
					}
				};
			}
		}.start();
	}

	@After
	public void stop() {
		// Each test starts its own server in start, so each one is stopped here.
		host.server.stop();
	}

	@Test
	public void googlePurchaseCancelledIsLoggedAsFailed() throws Exception {
		login(true);
		host.run("javaPurchaseItem gem100");
		// 1001 is the request code that the buy screen's result is delivered under, so it is also
		// the code that result() must use.
		assertEquals(1001, shadowOf(host.activity).getLastIntentSenderRequest().requestCode);
		// RESPONSE_CODE 1 is the store's user-cancel answer, and the SDK turns it into callback
		// code -2 plus a logfail request.
		result(1001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals("didFinishedBilling[-2]", last());
		// Only the "pay-" prefix of paymentKey is matched because the rest of the key differs
		// between runs.
		assertTrue(sent("POST /v1.0/purchase/logfail {\"paymentKey\":\"pay-"));
	}

	@Test
	public void googlePaidPurchaseIsConsumedAndVerified() throws Exception {
		login(true);
		host.run("javaPurchaseItem gem100");
		String purchase = "{\"productId\":\"gem100\",\"purchaseToken\":\"token-1\",\"packageName\":\"com.calsatra.sdksample\"}";
		// The purchase is owned before the result arrives, so consumePurchase finds "token-1" in
		// it and answers OK instead of 8 (not owned).
		owned.add(purchase);
		result(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "signature"));
		assertEquals("didFinishedBilling[0]", last());
		assertTrue("consumed", owned.isEmpty());
		assertTrue(sent("POST /v1.0/purchase/verify {\"paymentKey\":\"pay-"));
		// The receipt sent for verification is the purchase's purchaseToken.
		assertTrue(sent("\"receiptData\":\"token-1\"}"));
	}

	@Test
	public void purchaseRefusedByThePlatformNeverReachesTheStore() throws Exception {
		login(true);
		host.run("javaPurchaseItem gem999");
		// gem999 is refused by the server with code 2 before any store is asked.
		assertEquals("unknown product: the server's code", "didFinishedBilling[2]", last());
		host.run("javaLogout");
		// After logout there is no login token, so the purchase fails locally with -1.
		host.run("javaPurchaseItem gem100");
		assertEquals("no login token", "didFinishedBilling[-1]", last());
		// Neither refused purchase started an intent sender, so the store's buy screen was never
		// reached.
		assertNull(shadowOf(host.activity).getLastIntentSenderRequest());
	}

	@Test
	public void productListGivesTheProductsTheStoreKnowsInWholeUnits() throws Exception {
		login(true);
		host.run("javaGetAllProducts KR");
		assertTrue(sent("GET /v1.0/product/list?CountryCode=KR"));
		String call = last();
		assertTrue(call, call.startsWith("didFinishedGetAllProducts["));
		// Index 26 is the length of "didFinishedGetAllProducts[", and the final character dropped
		// is the closing bracket, leaving just the JSON array.
		JSONArray products = new JSONArray(call.substring(26, call.length() - 1));
		// Two products: gem100 and gem500 are "inapp", while sub_month is "subs" and does not
		// appear.
		assertEquals("the in-app products", 2, products.length());
		assertEquals("gem100", products.getJSONObject(0).getString("productId"));
		// The store gives 1100000000 micros, and 1100000000 / 1000000 = 1100 whole won.
		assertEquals("1100", products.getJSONObject(0).getString("price"));
		assertEquals("KRW", products.getJSONObject(0).getString("currency"));
		assertEquals("Gem 500", products.getJSONObject(1).getString("title"));
		assertEquals("5500", products.getJSONObject(1).getString("price"));
	}

	@Test
	public void oneStorePurchaseCancelledIsLoggedAsFailed() throws Exception {
		login(false);
		host.run("javaPurchaseItem gem100");
		// The ONE store's purchase screen was started, identified by its action.
		assertEquals("com.onestore.iap.api.PURCHASE", lastScreen().getAction());
		// The ONE store's result comes under request 2001, and responseCode 1 is reported as a
		// cancel (-2) just like Google's.
		result(2001, Activity.RESULT_OK, new Intent().putExtra("responseCode", 1));
		assertEquals("didFinishedBilling[-2]", last());
		assertTrue(sent("POST /v1.0/purchase/logfail {\"paymentKey\":\"pay-"));
	}

	@Test
	public void oneStorePaidPurchaseIsConsumedAndVerified() throws Exception {
		login(false);
		// Swaps the client before the purchase starts, so the SDK checks the answer against the
		// test's key.
		Signature signer = clientWithTestKey();
		host.run("javaPurchaseItem gem500");
		assertEquals("gem500", lastScreen().getStringExtra("productId"));
		String purchase = "{\"purchaseId\":\"one-1\",\"productId\":\"gem500\"}";
		// Signs the exact UTF-8 bytes of the purchase string that is then passed as purchaseData.
		signer.update(purchase.getBytes(StandardCharsets.UTF_8));
		result(2001, Activity.RESULT_OK, new Intent().putExtra("responseCode", 0)
				.putExtra("purchaseData", purchase).putExtra("purchaseSignature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP)));
		assertEquals("didFinishedBilling[0]", last());
		assertTrue(sent("\"receiptData\":\"one-1\"}"));
		// A verified purchase logs no failure.
		assertFalse(sent("/purchase/logfail"));
	}

	@Test
	public void oneStoreScreenClaimingPaymentIsRefusedAndOwnsNothing() throws Exception {
		login(false);
		host.run("javaPurchaseItem gem100");
		// The signature "x" does not verify against the SDK's own client key, so the purchase
		// fails with -1.
		result(2001, Activity.RESULT_OK, new Intent().putExtra("responseCode", 0)
				.putExtra("purchaseData", "{\"purchaseId\":\"forged-1\",\"productId\":\"gem100\"}").putExtra("purchaseSignature", "x"));
		assertEquals("didFinishedBilling[-1]", last());
		List<List<PurchaseData>> found = new ArrayList<List<PurchaseData>>();
		// Asks the SDK's client which in-app purchases the ONE store owns; only onSuccess records
		// anything.
		client().queryPurchasesAsync(5, "inapp", new PurchaseClient.QueryPurchaseListener() {
			public void onSuccess(List<PurchaseData> list, String type) { found.add(list); }
			public void onError(IapResult result) {}
			public void onErrorRemoteException() {}
			public void onErrorSecurityException() {}
			public void onErrorNeedUpdateException() {}
		});
		// The query answers asynchronously, so the host settles before found is read.
		host.settle();
		// "[[]]" means onSuccess was called once with an empty list, so the refused purchase was
		// not kept as owned.
		assertEquals("[[]]", found.toString());
	}

	@Test
	public void restoreAnswersAtOnceOnGoogleAndAfterVerifyingOnOneStore() throws Exception {
		login(true);
		host.run("javaRestoreIAPPurchases");
		// Google restore answers at once with an empty list and sends no verify request.
		assertEquals("didRestoreIAPPurchases[[]]", last());
		assertFalse(sent("/purchase/verify"));

		// Re-initialising with false switches to the ONE store without a new login.
		host.run("javaInitSDK GAMEKEY -1 false");
		host.run("javaRestoreIAPPurchases");
		// The ONE store restore sends its product ids and receipts to the server (both empty here)
		// and answers only after that.
		assertTrue(sent("POST /v1.0/purchase/verify/one {\"productIds\":[],\"receiptDatas\":[]}"));
		assertEquals("none owned", "didRestoreIAPPurchases[{\"list\":[]}]", last());
	}

	/**
	 * The flag becomes javaInitSDK's third argument, where true picks the Google store and false
	 * the ONE store.
	 */
	private void login(boolean google) throws Exception {
		host.run("javaInitSDK GAMEKEY -1 " + google);
		host.run("javaLogin 1000");
	}

	/**
	 * Test-only paid path: the SDK's ONE store client is replaced by one made with a key of the
	 * test's; the answer signs the purchases that the store stand-in is to take as paid.
	 */
	private Signature clientWithTestKey() throws Exception {
		// A fresh RSA pair per call, so only purchases signed within this test verify.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The client is given the public key, Base64 without line breaks, as the key to check
		// purchase signatures with.
		PurchaseClient paid = new PurchaseClient(host.activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		paid.connect(new PurchaseClient.ServiceConnectionListener() {
			public void onConnected() {}
			public void onDisconnected() {}
			public void onErrorNeedUpdateException() {}
		});
		// Settles so that connect finishes before the client is handed to the SDK.
		host.settle();
		// The field is static, so the instance argument is null.
		field().set(null, paid);
		// Returned ready for update then sign; the caller signs each purchase string itself.
		Signature signer = Signature.getInstance("SHA512withRSA");
		signer.initSign(keys.getPrivate());
		return signer;
	}

	private PurchaseClient client() throws Exception {
		return (PurchaseClient) field().get(null);
	}

	/**
	 * Looks up mPurchaseClient on GPOnestoreIAP and makes it accessible on every call, for both
	 * reading and replacing the client.
	 */
	private static Field field() throws Exception {
		Field client = GPOnestoreIAP.class.getDeclaredField("mPurchaseClient");
		client.setAccessible(true);
		return client;
	}

	/** The store's screen ends: Android hands its result to JavaPlugin. */
	private void result(int request, int code, Intent data) throws Exception {
		// Delivers the result to the host activity, and settling then runs the work the SDK
		// posted, including server calls and callbacks.
		shadowOf(host.activity).callOnActivityResult(request, code, data);
		host.settle();
	}

	private Intent lastScreen() {
		// Throws when no screen has been started yet.
		return host.screens.get(host.screens.size() - 1);
	}

	/** Whether the server got a request holding that text. */
	private boolean sent(String part) {
		// Searches the text of the whole request list, so a part such as a path plus body prefix
		// matches within one recorded request line.
		return host.server.requests().toString().contains(part);
	}

	private String last() {
		// Throws when the game has received no callback yet.
		return host.callbacks.get(host.callbacks.size() - 1);
	}
}
