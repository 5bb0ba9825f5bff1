/*
 * Drives the SDK through the sample host's text commands under Robolectric to check the account
 * info screen, the link screen, the link check and confirm, restore login and link status. Each
 * test gets a fresh host and local server and an initialised SDK. It then logs in and answers the
 * Facebook login with an activity result that carries an access token. Assertions read the
 * callback names the host recorded, the request lines the server logged, static RALVATIX flags and
 * the current GPUser.
 */
package com.ralvatix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.calsatra.sdksample.UnityHost;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.AccountInfoActivity;
import com.ralvatix.layout.AccountLinkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account info screen, link screen, link check and confirm, restore login, link status. */
@RunWith(RobolectricTestRunner.class)
public class AccountLinkTest {
	/**
	 * Created anew for each test; holds the local server, the recorded callbacks and the intents
	 * of started screens.
	 */
	private UnityHost host;

	@Before
	public void start() throws Exception {
		LoginManager.getInstance().logOut();	// the Facebook token is static: no test inherits one
		host = new UnityHost().start();
		// Initialising here means each test only has to log in before the call it checks.
		host.run("javaInitSDK GAMEKEY -1 true");
	}

	@After
	public void stop() {
		// Stops the local server the host started, so no test leaves one running.
		host.server.stop();
	}

	/**
	 * On a fresh server the first guest login gets user key 100001, which the info screen shows
	 * next to the Guest status.
	 */
	@Test
	public void accountInfoShowsTheUserAsksTheLinkStatusShowsAlertsAndCloses() throws Exception {
		host.run("javaLogin 1000");
		host.run("javaShowAccountInfo");
		AccountInfoActivity info = host.open(AccountInfoActivity.class);
		assertEquals("인증 상태 : Guest", text(info, R.id.status));
		assertEquals("User Key : 100001", text(info, R.id.uid));

		// The status label sends GET /v1.0/account/link; settle lets the request and its callback
		// finish before last() is read.
		info.findViewById(R.id.textview_account_link_status).performClick();
		host.settle();
		assertEquals("didFinishedGetAccountLinkStatus", last());
		assertTrue(host.server.requests().toString().contains("GET /v1.0/account/link"));

		// An empty message shows no dialog, so the latest alert stays null; a non-empty one
		// becomes the dialog's view text.
		host.run("javaShowAlertAccountInfo \"\"");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		host.run("javaShowAlertAccountInfo \"연동 완료\"");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("연동 완료", ((TextView) shadowOf(alert).getView()).getText().toString());

		// Closing clears isShowAccountInfoActivity, which lets the next javaShowAccountInfo open
		// the screen again; back press also finishes it.
		info.findViewById(R.id.button_close).performClick();
		assertTrue(info.isFinishing());
		assertFalse(RALVATIX.isShowAccountInfoActivity);
		host.run("javaShowAccountInfo");
		info = host.open(AccountInfoActivity.class);
		info.onBackPressed();
		assertTrue(info.isFinishing());
	}

	/**
	 * Picking Facebook finishes the link screen, starts com.facebook.LOGIN and sets both
	 * isLoginLink and isCheckLinked, so the login result that follows is handled as a link check
	 * and posts checklink.
	 */
	@Test
	public void linkScreenPickStartsTheFacebookLoginForTheLinkCheck() throws Exception {
		host.run("javaLogin 1000");
		host.run("javaShowAccountInfo");
		host.open(AccountInfoActivity.class).findViewById(R.id.button_account).performClick();
		host.settle();
		AccountLinkActivity link = host.open(AccountLinkActivity.class);
		link.findViewById(R.id.button_link_facebook).performClick();
		host.settle();
		assertTrue(link.isFinishing());
		assertEquals("com.facebook.LOGIN", host.screens.get(host.screens.size() - 1).getAction());
		assertTrue(RALVATIX.isLoginLink && RALVATIX.isCheckLinked);

		host.run("result 64206 -1 access_token=PICKED");
		assertEquals("didFinishedLoginForLink", last());
		assertTrue(host.server.requests().toString().contains("POST /v1.0/account/checklink"));
	}

	@Test
	public void linkCheckTellsALinkedFromAnUnlinkedFacebookAccount() throws Exception {
		// First binds the LINKED token to account 100001, then logs out and makes a second guest,
		// 100002, so the same token later finds an existing link.
		host.run("javaLogin 0");
		host.run("result 64206 -1 access_token=LINKED");	// account 100001 holds this Facebook id
		host.run("javaLogout");
		host.run("javaLogin 1000");							// a new guest account, 100002
		GPUser user = RALVATIX.getUser();
		assertEquals("100002", user.platformUID);

		// The check with the bound token switches the user object to account 100001 and marks it
		// linked.
		host.run("javaLoginForLink 0 true");
		host.run("result 64206 -1 access_token=LINKED");
		assertEquals("didFinishedLoginForLink", last());
		assertTrue(user.isLinked);
		assertEquals("100001", user.platformUID);

		host.run("javaRestoreLogin");
		// Read again, since restore brings back the saved guest; a token never seen before leaves
		// it unlinked as 100002.
		user = RALVATIX.getUser();
		host.run("javaLoginForLink 0 true");
		host.run("result 64206 -1 access_token=FRESH");
		assertEquals("didFinishedLoginForLink", last());
		assertFalse(user.isLinked);
		assertEquals("100002", user.platformUID);
	}

	@Test
	public void linkCheckThatTheServerRefusesEndsUnlinked() throws Exception {
		// With no Facebook result at all, the guest's link check finishes at once and leaves the
		// user unlinked.
		host.run("javaLogin 1000");
		host.run("javaLoginForLink 1000 true");	// a guest has no social id: the server answers code 1
		assertEquals("didFinishedLoginForLink", last());
		assertFalse(RALVATIX.getUser().isLinked);
	}

	/**
	 * An unlinked token followed by the confirm dialog's button labelled 예, which is the negative
	 * button, links the account and logs in as 100001.
	 */
	@Test
	public void linkConfirmYesLinksAnUnlinkedAccount() throws Exception {
		host.run("javaLogin 1000");
		host.run("javaLoginForLink 0 true");
		host.run("result 64206 -1 access_token=NEWLINK");
		GPUser user = RALVATIX.getUser();
		assertFalse(user.isLinked);

		host.run("javaShowAlertLinkConfirm");
		// Gives the confirm dialog time to appear before the latest alert is read.
		host.waitFor(300);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("예", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle();
		assertEquals("didFinishedLogin", last());
		assertTrue(host.server.requests().toString().contains("POST /v1.0/account/link"));
		assertEquals("100001", user.platformUID);

		// After linking, the status call reports the Facebook id as the user's uid.
		host.run("javaGetAccountLinkStatus");
		assertEquals(user.uid, user.facebookID);
	}

	/**
	 * The link login moves the provider to 3; restore logs Facebook out, brings back the saved
	 * guest with provider 1 and the guest platform type, and then asks the link status.
	 */
	@Test
	public void restoreLoginLeavesFacebookAndBringsBackTheSavedUser() throws Exception {
		host.run("javaLogin 1000");
		host.run("javaLoginForLink 0 true");
		host.run("result 64206 -1 access_token=DECLINED");
		assertEquals("3", RALVATIX.getUser().provider);

		host.run("javaRestoreLogin");
		assertNull(AccessToken.getCurrentAccessToken());
		String user = (String) host.run("javaGetUser");
		assertTrue(user, user.contains("\"platformUID\":\"100001\"") && user.contains("\"provider\":\"1\""));
		assertEquals(RALVATIX.LOGIN_GUEST, GPUtil.getCacheDataInt("platformtype"));
		assertEquals("didFinishedGetAccountLinkStatus", last());
	}

	/**
	 * A Facebook login gives a non-empty uid, and the status call copies it into facebookID while
	 * googlePlayID stays empty.
	 */
	@Test
	public void linkStatusFillsTheLinkedIds() throws Exception {
		host.run("javaLogin 0");
		host.run("result 64206 -1 access_token=STATUS");
		GPUser user = RALVATIX.getUser();
		assertTrue(user.uid.length() > 0);

		host.run("javaGetAccountLinkStatus");
		assertEquals("didFinishedGetAccountLinkStatus", last());
		assertEquals(user.uid, user.facebookID);
		assertEquals("", user.googlePlayID);
	}

	/**
	 * Text of the TextView with the given id on the given screen.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Name of the most recent callback the host recorded; throws if there is none.
	 */
	private String last() {
		return host.callbacks.get(host.callbacks.size() - 1);
	}
}
