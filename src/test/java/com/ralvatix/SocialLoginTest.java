/*
 * Tests logins through JavaPlugin with each provider: javaLogin 0 for Facebook, 1 for Google
 * sign-in and 1001 for Play Games, plus the login popup's guest button. The host's "result"
 * command hands an activity result to the SDK, and "account" sets the device account. Each test
 * checks the login callback and the user that javaGetUser returns, whose provider is 3, 5, 4 or 1
 * depending on the path. start puts a fresh GPGooglePlay into GPManager's static mPlay field so
 * that no test reuses a client built in an earlier test.
 */
package com.ralvatix;

import android.content.Intent;

import com.calsatra.sdksample.UnityHost;
import com.ralvatix.authentication.GPGooglePlay;
import com.ralvatix.interfaces.GPManager;
import com.ralvatix.layout.LoginActivity;
import com.ralvatix.layout.SignInActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook, Google sign-in and Play Games logins through JavaPlugin, and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
	private UnityHost host;

	@Before
	public void start() throws Exception {
		host = new UnityHost().start();
		host.run("javaInitSDK GAMEKEY -1 true");
		// The Play Games client is built once per process, with the context of its time: each test
		// has a new application, so each starts with a new GPGooglePlay.
		Field play = GPManager.class.getDeclaredField("mPlay");
		play.setAccessible(true);
		// The field is static, so the instance argument is null.
		play.set(null, new GPGooglePlay());
	}

	@After
	public void stop() {
		host.server.stop();
	}

	@Test
	public void facebookLoginTakesTheProfileOfTheTokenAndReportsCancelAndError() throws Exception {
		host.run("javaLogin 0");
		assertStarted("com.facebook.LOGIN");
		// 64206 is the Facebook login request code; result 0 means cancel and gives -3.
		host.run("result 64206 0");
		assertEquals("didFailedLogin[-3]", last());
		host.run("javaLogin 0");
		// An OK result that carries an error gives -6.
		host.run("result 64206 -1 error=denied");
		assertEquals("didFailedLogin[-6]", last());

		host.run("javaLogin 0");
		host.run("result 64206 -1 access_token=EAAtoken1");
		assertEquals("didFinishedLogin", last());
		// The profile is fetched from the graph endpoint with the token from the result.
		assertTrue(host.server.requests().toString().contains("GET /graph/me?fields=name,email,birthday,hometown,gender,location,timezone,locale,languages&access_token=EAAtoken1"));
		JSONObject user = user();
		assertEquals("3", user.getString("provider"));
		String id = user.getString("id");
		assertTrue(id, id.matches("\\d{17,18}"));
		// The id is 17 or 18 digits, and the name is "User " followed by the id's last six digits.
		assertEquals("User " + id.substring(id.length() - 6), user.getString("name"));
	}

	@Test
	public void googleSignInLogsInTheAccountOfTheResultAndReportsCancelAndFailure() throws Exception {
		assertEquals("didFailedLogin[-3]", signIn(null));
		// Status code 12500 from the sign-in screen becomes -5.
		assertEquals("didFailedLogin[-5]", signIn(new Intent().putExtra("status_code", 12500)));

		assertEquals("didFinishedLogin", signIn(new Intent().putExtra("id", "108734500012")
				.putExtra("email", "ann@example.com").putExtra("display_name", "Ann Lee")));
		JSONObject user = user();
		assertEquals("5", user.getString("provider"));
		assertEquals("108734500012", user.getString("id"));
		assertEquals("Ann Lee", user.getString("name"));
		assertEquals("ann@example.com", user.getString("email"));
	}

	@Test
	public void playGamesLogsInTheDeviceAccountOnce() throws Exception {
		host.run("account jane@example.com");
		// With a device account, the login finishes at once and javaLogin returns the provider
		// number 1001.
		assertEquals(1001, host.run("javaLogin 1001"));
		assertEquals("[didFinishedLogin]", host.callbacks.toString());
		assertEquals(1, count(host.server.requests(), "POST /v1.0/account/login"));
		JSONObject user = user();
		assertEquals("4", user.getString("provider"));
		assertEquals("jane", user.getString("name"));
		// The id is "g" followed by 20 digits; the name is the part of the account before "@".
		assertTrue(user.getString("id"), user.getString("id").matches("g\\d{20}"));
	}

	@Test
	public void playGamesReturnToTheForegroundKeepsTheLoginWithoutLoggingInAgain() throws Exception {
		host.run("account jane@example.com");
		host.run("javaLogin 1001");
		host.controller.pause().stop();
		// A full background and foreground cycle keeps the login, so no second login request and
		// no second callback follow.
		host.controller.restart().resume();
		host.settle();
		assertEquals("[didFinishedLogin]", host.callbacks.toString());
		assertEquals(1, count(host.server.requests(), "POST /v1.0/account/login"));

		// Clears the screens so that the last one is the achievement board.
		host.screens.clear();
		host.run("javaUnlockAchievement a1");
		host.run("javaShowAchievementBoard");
		Intent board = host.screens.get(host.screens.size() - 1);
		assertEquals("no sign-in screen", "com.google.android.gms.games.SHOW_ACHIEVEMENTS", board.getAction());
		// The board's "unlocked" extra includes the achievement just unlocked.
		assertTrue(Arrays.asList(board.getStringArrayExtra("unlocked")).contains("a1"));
		assertEquals("[didFinishedLogin]", host.callbacks.toString());
	}

	@Test
	public void playGamesWithoutAccountTakesTheSignInScreensFailureCancelOrOk() throws Exception {
		host.run("javaLogin 1001");
		assertStarted("com.google.android.gms.games.SIGN_IN");
		// A failure result code such as 10002 is passed through as the callback code.
		host.run("result 9001 10002");
		assertEquals("didFailedLogin[10002]", last());
		host.run("javaLogin 1001");
		host.run("result 9001 0");
		assertEquals("didFailedLogin[-3]", last());

		host.run("javaLogin 1001");
		// The account exists before the OK result arrives, so the login can finish.
		host.run("account jane@example.com");
		host.run("result 9001 -1");
		assertEquals("didFinishedLogin", last());
		assertEquals("4", user().getString("provider"));
	}

	@Test
	public void loginScreensGuestButtonClosesItAndLogsInAsGuest() throws Exception {
		host.run("javaShowLoginPopup");
		LoginActivity screen = host.open(LoginActivity.class);
		screen.findViewById(R.id.button_guest).performClick();
		host.settle();
		assertTrue(screen.isFinishing());
		assertEquals("didFinishedLogin", last());
		assertEquals("1", user().getString("provider"));
	}

	/** Google sign-in through its screen: the result that screen gets, and the callback it gives. */
	private String signIn(Intent result) throws Exception {
		host.run("javaLogin 1");
		SignInActivity screen = host.open(SignInActivity.class);
		Intent started = assertStarted("com.google.android.gms.auth.api.signin.SIGN_IN");
		// A null result is answered as 0 (cancel); any other result is answered as -1 (OK).
		shadowOf(screen).receiveResult(started, result == null ? 0 : -1, result);
		host.settle();
		// The sign-in screen closes whatever the outcome.
		assertTrue(screen.isFinishing());
		return last();
	}

	private JSONObject user() throws Exception {
		return new JSONObject((String) host.run("javaGetUser"));
	}

	/** The screen started with that action; forgets the screens seen so far. */
	private Intent assertStarted(String action) {
		Intent found = null;
		for (Intent screen : host.screens)
			if (action.equals(screen.getAction()))
				found = screen;
		assertTrue(action + " in " + host.screens, found != null);
		// Clearing lets the next check see only the screens started after this one.
		host.screens.clear();
		return found;
	}

	private static int count(List<String> list, String part) {
		int n = 0;
		for (String s : list)
			n += s.contains(part) ? 1 : 0;
		// Counts the entries that contain the part; one entry counts once however many times the
		// part appears in it.
		return n;
	}

	private String last() {
		// Throws when the game has received no callback yet.
		return host.callbacks.get(host.callbacks.size() - 1);
	}
}
