/*
 * Tests the SDK's screens and prompts as the game opens them through JavaPlugin commands: the
 * logo, the log viewer, alerts and toasts, the runtime permission prompt, the server's app
 * permission check and a forced crash. Each test starts a host initialised for Google. The alert
 * test sets the static RALVATIX.isShowAccountInfoActivity, and stop resets it, because static
 * state carries over into later tests in the same process. Permission answers come from the
 * Robolectric shadows of the application and the activity.
 */
package com.ralvatix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calsatra.sdksample.UnityHost;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.LogViewerActivity;
import com.ralvatix.layout.LogoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logo, log viewer, alerts and toasts, device permissions, app permission check, force crash. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The three permissions are asked for together, and this order is compared with the order of
	 * the actual request.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
	private UnityHost host;

	@Before
	public void start() throws Exception {
		host = new UnityHost().start();
		host.run("javaInitSDK GAMEKEY -1 true");
	}

	@After
	public void stop() {
		// A static flag survives the test, so it is reset here; otherwise later alerts would be
		// hidden.
		RALVATIX.isShowAccountInfoActivity = false;
		host.server.stop();
	}

	@Test
	public void logoShowsByOrientationClosesAfterThreeAndAHalfSecondsAndIgnoresBack() throws Exception {
		host.run("javaShowLogoPopup");
		// Takes the LogoActivity that javaShowLogoPopup started.
		LogoActivity logo = host.open(LogoActivity.class);
		assertEquals(View.VISIBLE, logo.findViewById(R.id.imageview_cih).getVisibility());
		// At this orientation the cih image is shown and the civ image is hidden.
		assertEquals(View.INVISIBLE, logo.findViewById(R.id.imageview_civ).getVisibility());
		// The back press is ignored, so the logo stays up until its timer runs out.
		logo.onBackPressed();
		host.waitFor(3400);
		assertFalse(logo.isFinishing());
		host.waitFor(200);
		// Not finished at 3400 ms but finished at 3600 ms, which puts the close at 3.5 seconds.
		assertTrue(logo.isFinishing());
		assertEquals("didFinishedShowLogo", last());
	}

	@Test
	public void logViewerShowsTheLogMailsItAndCloses() throws Exception {
		host.run("javaPushLog \"the game wrote this\"");
		host.run("javaShowLogViewer");
		LogViewerActivity viewer = host.open(LogViewerActivity.class);
		String shown = ((TextView) viewer.findViewById(R.id.textview_log)).getText().toString();
		// The viewer shows both the game's own line and the SDK's log of javaInitSDK.
		assertTrue(shown, shown.contains("the game wrote this") && shown.contains("[JavaPlugin] javaInitSDK"));

		viewer.findViewById(R.id.button_log_send).performClick();
		host.settle();
		// The send button starts a SENDTO mail intent, which is the last screen started.
		Intent mail = host.screens.get(host.screens.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:developer@mail.example", mail.getDataString());

		viewer.findViewById(R.id.button_log_close).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void alertShowsUnlessTheAccountInfoScreenIsOpenAndToastShows() throws Exception {
		host.run("javaShowAlert \"Server check at noon\"");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Server check at noon", ((TextView) shadowOf(alert).getView()).getText().toString());
		alert.dismiss();

		RALVATIX.isShowAccountInfoActivity = true;
		host.run("javaShowAlert \"Hidden\"");
		// While the account info screen is open no dialog is created, so the latest dialog is
		// still the dismissed one.
		assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());

		host.run("javaShowToastMessage \"Saved\"");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void permissionsGrantedAlreadyAreReportedAtOnce() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		host.run("javaShowPermissionAlert");
		assertEquals("didAllowedPermissions", last());
		// With every permission already granted, the answer comes at once and no dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void permissionsDeniedAreAskedAgainUntilEnoughAreGranted() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
		host.run("javaShowPermissionAlert");
		// The SDK's dialog must be confirmed before the system request is made.
		confirmPermissionDialog();
		assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions));

		// All three denied: no callback is given and the dialog comes back.
		host.run("permissions -1 -1 -1");
		assertFalse(host.callbacks.contains("didAllowedPermissions"));
		confirmPermissionDialog();
		// The two storage permissions granted with the camera still denied is enough for
		// didAllowedPermissions.
		host.run("permissions 0 0 -1");
		assertEquals("didAllowedPermissions", last());
	}

	@Test
	public void appPermissionRefusedShowsTheServersMessage() throws Exception {
		host.run("javaCheckAppPermission build1");
		// Exactly one check request was sent for build1.
		assertEquals(1, permissionChecks());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// The dialog shows the text of the server's refusal.
		assertEquals("This app (build1) is not permitted on this device.", ((TextView) shadowOf(alert).getView()).getText().toString());
	}

	@Test
	public void appPermissionIsNotCheckedInRealModeNorWithoutBuildId() throws Exception {
		host.run("javaCheckAppPermission \"\"");
		host.run("javaSetServiceMode 1");
		host.run("javaCheckAppPermission build1");
		// An empty build id and service mode 1 each skip the check, so no request is sent.
		assertEquals(0, permissionChecks());
	}

	@Test
	public void forceCrashThrowsOnTheMainLooper() throws Exception {
		JavaPlugin.javaForceCrash();
		try {
			// The crash is posted to the main looper and is thrown only when the looper runs;
			// getting no NullPointerException fails the test.
			shadowOf(Looper.getMainLooper()).idle();
			throw new AssertionError("no crash");
		} catch (NullPointerException expected) {
		}
	}

	private void confirmPermissionDialog() throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Resetting before the click means any dialog found afterwards is a new one.
		ShadowAlertDialog.reset();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	private long permissionChecks() {
		// Counts requests to the app permission path.
		return host.server.requests().stream().filter(r -> r.contains("/api/appPermission.aspx")).count();
	}

	private String last() {
		return host.callbacks.get(host.callbacks.size() - 1);
	}
}
