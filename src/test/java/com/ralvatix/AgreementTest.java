/*
 * Checks the terms agreement flow, the support and coupon pages and the generic web view through
 * the host's commands. Agreement state lives in two places: the static isAgreement flag, which
 * restartProcess resets by reflection, and the agreeterms cache entry. This lets a test tell a new
 * process with a cache from a first run. Setup clears isShowAgreemnet so a pending agreement from
 * an earlier test does not carry over. Assertions read recorded callbacks, server request lines
 * counted by prefix, started screens and the last URL each WebView loaded.
 */
package com.ralvatix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calsatra.sdksample.UnityHost;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.AgreementActivity;
import com.ralvatix.layout.BannerActivity;
import com.ralvatix.layout.CommonWebActivity;
import com.ralvatix.support.GPSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Terms agreement (init, screen, terms pages), support page, coupon page and web view. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
	private UnityHost host;

	@Before
	public void start() throws Exception {
		RALVATIX.isShowAgreemnet = false;
		host = new UnityHost().start();
		host.run("javaInitSDK GAMEKEY -1 true");
	}

	@After
	public void stop() {
		host.server.stop();
	}

	/**
	 * The first init has nothing cached, so it posts the agreement once and caches 1. A second
	 * init in the same process and one after a restart both answer from the flag or the cache,
	 * giving three callbacks but still one POST.
	 */
	@Test
	public void initAgreementAsksTheServerOnceAndThenTrustsTheCache() throws Exception {
		restartProcess();
		host.run("javaInitAgreement");
		assertEquals("[didAgreedTerms]", host.callbacks.toString());
		assertEquals(1, count("POST /v1.0/terms/agree"));
		assertEquals("1", GPUtil.getCacheDataString("agreeterms"));

		host.run("javaInitAgreement");
		restartProcess();
		host.run("javaInitAgreement");
		assertEquals("[didAgreedTerms, didAgreedTerms, didAgreedTerms]", host.callbacks.toString());
		assertEquals(1, count("POST /v1.0/terms/agree"));
	}

	@Test
	public void agreementScreenNeedsItemsOneAndTwoAndSendsTheNightConsent() throws Exception {
		// Opening the view marks the agreement pending and fetches the terms URLs once, before any
		// click.
		host.run("javaShowAgreementView message");
		assertTrue(RALVATIX.isShowAgreemnet);
		assertEquals(1, count("GET /v1.0/terms/url"));
		AgreementActivity screen = host.open(AgreementActivity.class);

		// Agree-all with item 1 unchecked, then with only item 1 checked, does nothing: no finish,
		// no callback, no POST.
		click(screen, R.id.button_agreeall_v);
		click(screen, R.id.checkbox_agreement1_v);
		click(screen, R.id.button_agreeall_v);
		assertFalse(screen.isFinishing());
		assertTrue(host.callbacks.isEmpty());
		assertEquals(0, count("POST /v1.0/terms/agree"));
		// While the agreement is pending, a pause and resume of the host brings AgreementActivity
		// back as the last started screen.
		host.controller.pause().resume();
		host.settle();
		assertEquals(AgreementActivity.class.getName(), last().getComponent().getClassName());
		// Emptied so the final check can show that resuming after agreement starts nothing new.
		host.screens.clear();

		// A box checked on one orientation's copy checks its twin on the other; with item 3
		// checked, the agreement is posted with allowNight true.
		click(screen, R.id.checkbox_agreement2_h);
		click(screen, R.id.checkbox_agreement3_v);
		assertTrue(((CheckBox) screen.findViewById(R.id.checkbox_agreement2_v)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.checkbox_agreement3_h)).isChecked());
		// With items 1 and 2 checked, agree-all finishes the screen, reports didAgreedTerms,
		// clears the pending flag, caches the agreement, shows the passed message in a dialog and
		// shows a toast containing today's date.
		click(screen, R.id.button_agreeall_h);
		assertTrue(screen.isFinishing());
		assertTrue(host.callbacks.toString(), host.callbacks.contains("didAgreedTerms"));
		assertTrue(requests(), requests().contains("\"allowNight\":true"));
		assertFalse(RALVATIX.isShowAgreemnet);
		assertTrue(GPSupport.isAgreedNightPush);
		assertEquals("1", GPUtil.getCacheDataString("agreeterms"));
		View message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("message", ((TextView) message).getText().toString());
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(today));
		host.controller.pause().resume();
		host.settle();
		assertTrue(host.screens.isEmpty());
	}

	/**
	 * In landscape only the horizontal layout is visible; select-all checks every box on both
	 * copies and reports didAgreedTermsAndNightPush, and a second press unchecks them all.
	 */
	@Test
	public void selectAllTogglesEveryItemOnBothCopies() throws Exception {
		host.run("javaShowAgreementView message");
		RuntimeEnvironment.setQualifiers("land");
		AgreementActivity screen = host.open(AgreementActivity.class);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_agreement_h).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_agreement_v).getVisibility());
		click(screen, R.id.button_selectall_v);
		for (int id : new int[] { R.id.checkbox_agreement1_h, R.id.checkbox_agreement2_v, R.id.checkbox_agreement3_h })
			assertTrue(((CheckBox) screen.findViewById(id)).isChecked());
		assertTrue(host.callbacks.contains("didAgreedTermsAndNightPush"));
		click(screen, R.id.button_selectall_h);
		for (int id : new int[] { R.id.checkbox_agreement1_v, R.id.checkbox_agreement2_h, R.id.checkbox_agreement3_v })
			assertFalse(((CheckBox) screen.findViewById(id)).isChecked());
	}

	/**
	 * The item 1 text and the item 2 detail button open terms pages 001 and 003, taken from the
	 * URLs fetched when the view opened.
	 */
	@Test
	public void termsTextAndDetailButtonOpenTheTermsPages() throws Exception {
		host.run("javaShowAgreementView message");
		AgreementActivity screen = host.open(AgreementActivity.class);
		String base = host.server.baseUrl();

		click(screen, R.id.text_check1_v);
		assertEquals(base + "/page/terms/001", loaded(host.open(CommonWebActivity.class), R.id.webview_common));
		click(screen, R.id.button_check2_h);
		assertEquals(base + "/page/terms/003", loaded(host.open(CommonWebActivity.class), R.id.webview_common));
	}

	/**
	 * GPSupport.showSupportView joins the support base URL, the support path, the game key and the
	 * user's platform token; the token is checked non-empty so the URL really carries it.
	 */
	@Test
	public void supportPageCarriesTheGameKeyAndToken() throws Exception {
		host.run("javaLogin 1000");
		host.run("javaShowSupportView");
		String token = RALVATIX.getUser().accessTokenPlatform;
		assertFalse(token.isEmpty());
		assertEquals(host.server.baseUrl() + "/v1.0/web/cs?gamekey=GAMEKEY&token=" + token,
				loaded(host.open(CommonWebActivity.class), R.id.webview_common));
	}

	/**
	 * The coupon page loads in the banner screen's full web view, with the token appended.
	 */
	@Test
	public void couponPageOpensInTheBannerWebViewWithTheToken() throws Exception {
		host.run("javaLogin 1000");
		host.run("javaShowCouponPopup");
		String token = RALVATIX.getUser().accessTokenPlatform;
		assertEquals(host.server.baseUrl() + "/coupon?token=" + token,
				loaded(host.open(BannerActivity.class), R.id.webview_big_full));
	}

	/**
	 * An empty URL starts nothing; false loads the basic view, and true in landscape sends
	 * bannerType 12 and loads the full view.
	 */
	@Test
	public void webViewOpensTheUrlFullOrCentredAndNothingWithoutUrl() throws Exception {
		host.run("javaShowWebview \"\" true");
		assertTrue(host.screens.isEmpty());

		String url = host.server.baseUrl() + "/page/x";
		host.run("javaShowWebview " + url + " false");
		assertEquals(url, loaded(host.open(BannerActivity.class), R.id.webview_big_basic));
		RuntimeEnvironment.setQualifiers("land");
		host.run("javaShowWebview " + url + " true");
		assertEquals(12, last().getIntExtra("bannerType", -1));
		assertEquals(url, loaded(host.open(BannerActivity.class), R.id.webview_big_full));
	}

	/**
	 * Settling after the click lets any asynchronous work it started finish before the assertions.
	 */
	private void click(Activity screen, int id) throws InterruptedException {
		screen.findViewById(id).performClick();
		host.settle();
	}

	/**
	 * Last URL the shadow WebView was asked to load.
	 */
	private String loaded(Activity screen, int id) {
		return shadowOf((WebView) screen.findViewById(id)).getLastLoadedUrl();
	}

	private Intent last() {
		return host.screens.get(host.screens.size() - 1);
	}

	private String requests() {
		return host.server.requests().toString();
	}

	/**
	 * Counts logged request lines that start with the given method and path, so repeated requests
	 * are caught.
	 */
	private int count(String request) {
		int n = 0;
		for (String r : host.server.requests())
			if (r.startsWith(request))
				n++;
		return n;
	}

	/** A new process forgets that the terms were agreed; the cache stays. */
	private static void restartProcess() throws Exception {
		// The flag is private and static, so reflection with a null target resets it.
		Field agreed = RALVATIX.class.getDeclaredField("isAgreement");
		agreed.setAccessible(true);
		agreed.setBoolean(null, false);
	}
}
