/*
 * Checks achievements and leaderboards through Play Games and the game services sample screen,
 * using the host. Setup adds a device account so sign-in can finish without the sign-in screen,
 * and teardown signs Play Games out. Unlock, score and board calls sign in first when needed.
 * Boards are read from the last started intent, whose action names the board and whose extras
 * carry the unlocked ids and the scores.
 */
package com.ralvatix;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;

import com.calsatra.sdksample.GameServiceActivity;
import com.calsatra.sdksample.UnityHost;
import com.ralvatix.interfaces.GPManager;
import com.ralvatix.interfaces.RALVATIX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Achievements and leaderboards through Play Games, and the game services sample screen. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	/**
	 * Actions of the intents the boards start with; board() checks the last screen against one of
	 * them.
	 */
	private static final String ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	private static final String LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
	private UnityHost host;

	@Before
	public void start() throws Exception {
		host = new UnityHost().start();
		host.run("javaInitSDK GAMEKEY -1 true");
		host.run("account jane@example.com");
	}

	@After
	public void stop() {
		// Signs Play Games out, so each test starts signed out.
		GPManager.getGooglePlay().logout();
		host.server.stop();
	}

	/**
	 * Unlocking signs in first; of the scores 100 and 40 the board keeps 100, and no login
	 * callback reaches the game.
	 */
	@Test
	public void unlockAndScoreSignInForGameServicesFirst() throws Exception {
		assertEquals(false, host.run("javaIsLoginedForGameService"));
		host.run("javaUnlockAchievement a1");
		assertEquals(true, host.run("javaIsLoginedForGameService"));
		host.run("javaUpdateLeaderboardScore l1 100");
		host.run("javaUpdateLeaderboardScore l1 40");

		host.run("javaShowAchievementBoard");
		assertTrue(Arrays.asList(board(ACHIEVEMENTS).getStringArrayExtra("unlocked")).contains("a1"));
		host.run("javaShowLeaderBoard");
		assertEquals(100, board(LEADERBOARDS).getBundleExtra("scores").getLong("l1"));
		assertFalse(host.callbacks.toString(), host.callbacks.toString().contains("Login"));
	}

	@Test
	public void withoutAnAccountTheSignInScreensResultGoesOnToTheCall() throws Exception {
		// With no account the sign-in screen starts; adding the account and answering that screen
		// with a result lets the pending unlock go on.
		shadowOf(AccountManager.get(host.activity)).removeAllAccounts();
		host.run("javaUnlockAchievement a2");
		assertEquals("com.google.android.gms.games.SIGN_IN", host.screens.get(host.screens.size() - 1).getAction());
		host.run("account jane@example.com");
		host.run("result 9001 -1");
		host.run("javaShowAchievementBoard");
		assertTrue(Arrays.asList(board(ACHIEVEMENTS).getStringArrayExtra("unlocked")).contains("a2"));
	}

	/**
	 * Opening a board also signs in first.
	 */
	@Test
	public void boardSignsInAndOpens() throws Exception {
		host.run("javaShowLeaderBoard");
		assertTrue(board(LEADERBOARDS).hasExtra("scores"));
	}

	/**
	 * While in front, the sample screen is the RALVATIX context, and it hands the context back to
	 * the host activity when stopped or destroyed. Its achievement button asks in a dialog, then
	 * unlocks and finishes.
	 */
	@Test
	public void sampleScreenUnlocksAnAchievementAndGivesTheContextBack() throws Exception {
		ActivityController<GameServiceActivity> screen = Robolectric.buildActivity(GameServiceActivity.class).setup();
		assertSame(screen.get(), RALVATIX.getContext());
		screen.pause().stop();	// a board or the background in front, then back
		assertSame(host.activity, RALVATIX.getContext());
		screen.restart().resume();
		assertSame(screen.get(), RALVATIX.getContext());
		screen.get().findViewById(R.id.achievement1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		assertSame(host.activity, RALVATIX.getContext());

		host.run("javaShowAchievementBoard");
		assertTrue(Arrays.asList(board(ACHIEVEMENTS).getStringArrayExtra("unlocked")).contains("CgkIooKexvwTEAIQBQ"));
	}

	/**
	 * Last started intent, checked to carry the given board action.
	 */
	private Intent board(String action) {
		Intent last = host.screens.get(host.screens.size() - 1);
		assertEquals(action, last.getAction());
		return last;
	}
}
