/*
 * Tests push notifications: delayed local pushes, Firebase messages handled by GPFCMListener, the
 * report sent when a notification is tapped, and push consent. Each test starts a host initialised
 * for Google, and a shadow of the notification manager shows what was posted. tap() follows a
 * notification's content intent into PushActivity and then into the JavaPlugin activity that
 * PushActivity starts, and it is that activity's start which sends the openPush request. opens()
 * counts those requests, so a test can check that an open is reported exactly once and only when
 * the SDK is able to report it.
 */
package com.ralvatix;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.calsatra.sdksample.UnityHost;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.PushActivity;
import com.ralvatix.notification.GPFCMListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local push, Firebase messages, the open report of a tapped notification, push consent. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private UnityHost host;
	/**
	 * Holds the notifications posted by the host application, read by each test.
	 */
	private ShadowNotificationManager notifications;

	@Before
	public void start() throws Exception {
		host = new UnityHost().start();
		host.run("javaInitSDK GAMEKEY -1 true");
		notifications = shadowOf((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void stop() {
		host.server.stop();
	}

	@Test
	public void localPushIsPostedAfterTheDelayAndItsOpenIsReported() throws Exception {
		// Alarms fire by themselves as the clock advances in waitFor, so the delayed push is
		// posted without any further steps.
		ShadowAlarmManager.setAutoSchedule(true);
		// The arguments are a delay of 3 seconds, the text "hi" and the sound file chime.mp3.
		host.run("javaSendLocalPushNotification 3 hi chime.mp3");
		host.waitFor(2900);
		assertEquals(0, notifications.size());
		// At 2900 ms nothing is posted; 200 ms more reaches 3100 ms, past the 3-second delay.
		host.waitFor(200);
		Notification posted = notifications.getAllNotifications().get(0);
		assertEquals("hi", posted.extras.getString(Notification.EXTRA_TEXT));
		// The sound file name chime.mp3 resolves to the raw resource "chime", without the
		// extension.
		assertTrue(posted.sound.toString(), posted.sound.toString().endsWith("/raw/chime"));

		tap(posted);
		// The push's data, including its sound, is cached under "push_extras".
		assertTrue(GPUtil.getCacheDataString("push_extras").contains("\"sound\":\"chime.mp3\""));
		assertEquals(1, opens());
		assertEquals("didReceivePushUrl[linkUrl://localPush]", last());
		// A later start of the game finds nothing left to report, so the open count stays at 1.
		Robolectric.buildActivity(JavaPlugin.class).setup();	// a later start reports nothing again
		host.settle();
		assertEquals(1, opens());
	}

	@Test
	public void firebaseMessageIsPostedCachedAndItsOpenReported() throws Exception {
		// An empty app id leaves Firebase uninitialised.
		host.run("javaInitPush \"\" KEY");
		assertTrue(FirebaseApp.getApps(host.activity).isEmpty());
		host.run("javaInitPush 1:123:android:abc KEY");
		String token = RALVATIX.getUser().pushToken;
		assertTrue(token, token.length() > 0);
		host.run("javaLogin 1000");
		// The login request carries the Firebase token as pushKey.
		assertTrue(host.server.requests().stream().anyMatch(r -> r.startsWith("POST /v1.0/account/login") && r.contains("\"pushKey\":\"" + token)));

		GPFCMListener service = Robolectric.buildService(GPFCMListener.class).create().get();
		service.onMessageReceived(new RemoteMessage.Builder("x").addData("title", "Sale").addData("msg", "50% off")
				.addData("bigimage", host.server.baseUrl() + "/images/missing.png").build());
		// The image URL gives nothing, so the notification falls back to the big-text style.
		assertEquals("no image to be had", Notification.BigTextStyle.class.getName(), notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEMPLATE));
		((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();	// the second message is then the only one
		service.onMessageReceived(new RemoteMessage.Builder("x").addData("title", "Sale").addData("msg", "50% off")
				.addData("bigimage", host.server.baseUrl() + "/images/push.png").addData("linkurl", "game://shop").addData("pushidx", "77").build());
		Notification posted = notifications.getAllNotifications().get(0);
		assertEquals("Sale", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("50% off", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notification.BigPictureStyle.class.getName(), posted.extras.getString(Notification.EXTRA_TEMPLATE));
		// The picture is the server's push.png, which is 64 pixels wide.
		assertEquals(64, ((Bitmap) posted.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
		assertTrue(GPUtil.getCacheDataString("push_extras").contains("\"pushidx\":\"77\""));

		tap(posted);
		// The message's pushidx is sent as pPushIdx when the notification is opened.
		assertTrue(host.server.requests().toString().contains("POST /v1.0/data/push/openPush.aspx? {\"pPushIdx\":\"77\"}"));
		assertEquals("didReceivePushUrl[game://shop]", last());
	}

	@Test
	public void openOfATapThatStartsTheGameIsReportedOnceTheSdkCanReportIt() throws Exception {
		// The game was not running: no main listener yet, and no server info before javaInitSDK.
		RALVATIX.GPMainListener listener = RALVATIX.getMainListener();
		// No main listener and an empty platformUrlAlpha reproduce a game that is not running and
		// has no server information yet.
		RALVATIX.setMainListener(null);
		Field platform = RALVATIX.class.getDeclaredField("platformUrlAlpha");
		platform.setAccessible(true);
		platform.set(null, "");
		GPFCMListener service = Robolectric.buildService(GPFCMListener.class).create().get();
		service.onMessageReceived(new RemoteMessage.Builder("x").addData("msg", "Event").addData("linkurl", "game://event").addData("pushidx", "88").build());
		ActivityController<JavaPlugin> game = tap(notifications.getAllNotifications().get(0));
		// Nothing is reported while the SDK cannot reach the server.
		assertEquals(0, opens());

		RALVATIX.setMainListener(listener);
		host.run("javaInitSDK GAMEKEY -1 true");
		// Initialising alone does not send the pending open.
		assertEquals(0, opens());
		game.pause().stop();
		// The next return to the foreground sends the pending open and then gives its link to the
		// game.
		game.restart().resume();
		host.settle();
		assertTrue(host.server.requests().toString().contains("POST /v1.0/data/push/openPush.aspx? {\"pPushIdx\":\"88\"}"));
		assertEquals("didReceivePushUrl[game://event]", last());
		game.pause().stop();
		game.restart().resume();
		host.settle();
		// A second foreground return does not report the same open again.
		assertEquals(1, opens());
	}

	@Test
	public void pushConsentDayAndNightGoesToTheServerWithADatedToast() throws Exception {
		host.run("javaLogin 1000");
		// Today's date in yyyy-MM-dd form, which both consent toasts are expected to contain.
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date());

		host.run("javaAgreePushNotification true");
		assertTrue(RALVATIX.getUser().isAgreedPush);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(date + " PUSH 알림(광고성 정보 포함) 수신을 동의"));
		assertEquals("didFinishedAgreedPush", last());

		host.run("javaAgreeNightPushNotification false");
		assertFalse(RALVATIX.getUser().isAgreedNightPush);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(date + " 야간 시간 PUSH 알림(광고성 정보 포함) 수신을 철회"));
		assertEquals("didFinishedAgreedPush", last());
		// reduce keeps the last terms/agree request, which is the one from the night-push change.
		String agree = host.server.requests().stream().filter(r -> r.startsWith("POST /v1.0/terms/agree")).reduce((a, b) -> b).get();
		// Each request carries both flags: notice is still true from the first call, and night is
		// now false.
		assertTrue(agree, agree.contains("\"allowNotice\":true,\"allowNight\":false"));
	}

	/** Taps the notification: PushActivity opens, starts the launcher, whose start reports the open. */
	private ActivityController<JavaPlugin> tap(Notification posted) throws Exception {
		// The intent saved inside the notification's PendingIntent is what tapping it would start.
		Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
		// PushActivity finishes as soon as it is set up.
		assertTrue(Robolectric.buildActivity(PushActivity.class, opened).setup().get().isFinishing());
		host.settle();
		Intent launcher = host.screens.get(host.screens.size() - 1);
		// The last screen PushActivity started must be JavaPlugin; that intent is used to build
		// the game's activity.
		assertEquals(JavaPlugin.class.getName(), launcher.getComponent().getClassName());
		ActivityController<JavaPlugin> game = Robolectric.buildActivity(JavaPlugin.class, launcher).setup();
		host.settle();
		return game;
	}

	private long opens() {
		// Counts openPush requests by their method and path prefix.
		return host.server.requests().stream().filter(r -> r.startsWith("POST /v1.0/data/push/openPush.aspx")).count();
	}

	private String last() {
		return host.callbacks.get(host.callbacks.size() - 1);
	}
}
