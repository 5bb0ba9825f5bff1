/*
 * Exercises promotion banners through the host. Each test logs in first so that banner requests
 * carry a token, then clears the callbacks so only banner callbacks remain. shown() opens the
 * latest started BannerActivity, checks its banner id, fires onPageFinished on its web view by
 * hand and waits for the show animation. Tests then close banners, count started screens and read
 * callback strings such as didFinishedBanner[main].
 */
package com.ralvatix;

import android.view.View;
import android.webkit.WebView;

import com.calsatra.sdksample.UnityHost;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.BannerActivity;
import com.ralvatix.layout.BannerTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Promotion banners, the event banner, close and is-opened, touch report, banner test screen. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	private UnityHost host;

	@Before
	public void start() throws Exception {
		host = new UnityHost().start();
		host.run("javaInitSDK GAMEKEY -1 true");
		host.run("javaLogin 1000");	// the banner requests carry the user's token
		host.callbacks.clear();
	}

	@After
	public void stop() {
		host.server.stop();
	}

	/**
	 * Main has banners 201 and 202 on the local server: closing the first starts the second with
	 * no callback, and only closing the last reports didFinishedBanner[main].
	 */
	@Test
	public void mainShowsItsTwoBannersInTurnThenFinishes() throws Exception {
		host.run("javaShowBanner main");
		assertTrue(host.server.requests().toString().contains("GET /v1.0/promotions/main"));
		BannerActivity first = shown("201", R.id.webview_big_basic);
		assertEquals(View.VISIBLE, first.findViewById(R.id.layout_banner_big_basic).getVisibility());
		first.findViewById(R.id.banner_big_basic_close).performClick();
		host.waitFor(300);
		assertTrue(first.isFinishing());
		assertTrue(host.callbacks.isEmpty());

		BannerActivity second = host.open(BannerActivity.class);
		assertEquals("202", second.getIntent().getStringExtra("bannerID"));
		host.waitFor(600);	// types 9 to 12 show without waiting for the page
		assertEquals(View.VISIBLE, second.findViewById(R.id.layout_banner_big_full).getVisibility());
		second.findViewById(R.id.banner_big_full_close).performClick();
		host.waitFor(300);
		assertTrue(second.isFinishing());
		assertEquals("[didFinishedBanner[main]]", host.callbacks.toString());
	}

	@Test
	public void returnToTheGameClosesTheBannerOnceAndTheNextStays() throws Exception {
		host.run("javaShowBanner main");	// 201 closes by itself 3 s after it shows
		// Built from the last started intent so the test can drive the banner's lifecycle step by
		// step.
		ActivityController<BannerActivity> first = Robolectric.buildActivity(BannerActivity.class, host.screens.get(host.screens.size() - 1)).setup();
		WebView page = first.get().findViewById(R.id.webview_big_basic);
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		host.waitFor(900);
		first.pause().stop();	// the player leaves the game and comes back before that
		first.restart().resume();
		// Past the automatic close, this banner has finished once, 202 has started and no end
		// callback came, so coming back did not close a second banner.
		host.waitFor(4000);
		assertTrue(first.get().isFinishing());
		assertEquals("202", host.open(BannerActivity.class).getIntent().getStringExtra("bannerID"));
		assertTrue(host.callbacks.toString(), host.callbacks.isEmpty());
	}

	/**
	 * With no banner for end, the callback reports end_none and no BannerActivity starts.
	 */
	@Test
	public void endWithNoBannerReportsEndNone() throws Exception {
		host.run("javaShowBanner end");
		assertEquals("[didFinishedBanner[end_none]]", host.callbacks.toString());
		assertEquals(0, started());
	}

	/**
	 * The manual event fetches the dashboards and opens the event layout with no banner id and
	 * auto=false in its URL; its close button finishes at once and reports eventmanual.
	 */
	@Test
	public void eventManualOpensTheDashboardInTheEventLayout() throws Exception {
		host.run("javaShowBanner eventmanual");
		assertTrue(host.server.requests().toString().contains("GET /v1.0/dashboards"));
		BannerActivity event = shown(null, R.id.webview_big_event);
		assertEquals(host.server.baseUrl() + "/page/event?event=1&auto=false", event.getIntent().getStringExtra("bannerURL"));
		assertEquals(View.VISIBLE, event.findViewById(R.id.layout_banner_big_event).getVisibility());
		event.findViewById(R.id.banner_event_close).performClick();
		assertTrue(event.isFinishing());
		assertEquals("[didFinishedBanner[eventmanual]]", host.callbacks.toString());
	}

	/**
	 * The command answers false before banner 101 has shown and true after; javaCloseBanner then
	 * finishes it and reports login.
	 */
	@Test
	public void closeBannerClosesTheOpenBannerAndIsOpenedTellsIt() throws Exception {
		host.run("javaShowBanner login");
		assertEquals(false, host.run("javaShowAgreementView"));
		BannerActivity banner = shown("101", R.id.webview_big_basic);
		assertEquals(true, host.run("javaShowAgreementView"));
		host.run("javaCloseBanner");
		assertTrue(banner.isFinishing());
		assertEquals("[didFinishedBanner[login]]", host.callbacks.toString());
	}

	/**
	 * A click on the banner layout posts the touch report with stage 1 and banner id 201.
	 */
	@Test
	public void touchOnTheBannerIsReportedWithItsId() throws Exception {
		host.run("javaShowBanner main");
		BannerActivity banner = shown("201", R.id.webview_big_basic);
		banner.findViewById(R.id.layout_banner_big_basic).performClick();
		host.settle();
		// Takes the first matching request line, or none, so a failed assertion shows that nothing
		// was sent.
		String touch = host.server.requests().stream().filter(r -> r.startsWith("POST /v1.0/Promotion/Action.aspx"))
				.findFirst().orElse("none");
		assertTrue(touch, touch.contains("\"pStage\":1") && touch.contains("\"pPMIdx\":\"201\""));
	}

	/**
	 * The shop button on the test screen starts banner 301; ShowAlertForBannerTestPopup shows its
	 * text as the dialog message.
	 */
	@Test
	public void testScreenShowsAPlaceAndAnAlert() throws Exception {
		host.run("javaShowBannerTestPopup");
		BannerTestActivity screen = host.open(BannerTestActivity.class);
		screen.findViewById(R.id.button_banner_shop).performClick();
		host.settle();
		assertEquals("301", host.open(BannerActivity.class).getIntent().getStringExtra("bannerID"));

		RALVATIX.ShowAlertForBannerTestPopup("banner test");
		host.settle();
		android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("banner test", shadowOf(alert).getMessage().toString());
	}

	/** Opens the started banner, lets its page finish loading and its show animation run. */
	private BannerActivity shown(String id, int webview) throws Exception {
		BannerActivity banner = host.open(BannerActivity.class);
		assertEquals(id, banner.getIntent().getStringExtra("bannerID"));
		WebView page = banner.findViewById(webview);
		// The shadow WebView never finishes loading by itself, so the client's onPageFinished is
		// called with the last loaded URL.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		host.waitFor(900);
		return banner;
	}

	/**
	 * Counts started intents aimed at BannerActivity; intents with no component are skipped.
	 */
	private int started() {
		return (int) host.screens.stream().filter(s -> s.getComponent() != null
				&& s.getComponent().getClassName().equals(BannerActivity.class.getName())).count();
	}
}
