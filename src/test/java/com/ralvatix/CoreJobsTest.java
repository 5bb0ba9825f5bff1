/*
 * Checks init, service mode, guest and last-platform login, logout, cache clearing and the request
 * body format against the host's local server. Each test starts from javaInitSDK. It reads results
 * back from host command return values, recorded callbacks, the platformtype cache entry and the
 * RALVATIX getters.
 */
package com.ralvatix;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calsatra.sdksample.UnityHost;
import com.ralvatix.core.GPNetwork;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.RALVATIX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Initialisation, service mode, guest and last-platform login, logout, caches, Unity flag. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
	private UnityHost host;

	@Before
	public void start() throws Exception {
		host = new UnityHost().start();
		host.run("javaInitSDK GAMEKEY -1 true");
	}

	@After
	public void stop() {
		host.server.stop();
	}

	/**
	 * The base URLs come from the server info the local server returns; isUnityBuild starts from
	 * the manifest's BUILD_TYPE and javaSetUnityBuild can override it.
	 */
	@Test
	public void initSdkTakesTheModesAddressesFromTheServerInfo() throws Exception {
		String base = host.server.baseUrl();
		assertEquals(base + "/v1.0", RALVATIX.getPlatformBaseUrl());
		assertEquals(base + "/v1.0", RALVATIX.getSupportBaseUrl());
		assertEquals(base + "/coupon", RALVATIX.getCouponBaseUrl());
		assertEquals("GAMEKEY", RALVATIX.getGameKey());
		assertTrue("BUILD_TYPE of the manifest", RALVATIX.isUnityBuild);
		host.run("javaSetUnityBuild false");
		assertEquals(false, RALVATIX.isUnityBuild);

		// An app whose manifest holds no meta-data: initSDK still runs, and it is no Unity build.
		shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName()).applicationInfo.metaData = null;
		host.run("javaInitSDK GAMEKEY -1 true");
		assertEquals(false, RALVATIX.isUnityBuild);
	}

	/**
	 * Code 1 gives REAL; 7 matches no mode and falls back to ALPHA.
	 */
	@Test
	public void serviceModeIsKeptAndAnUnknownCodeGivesAlpha() throws Exception {
		host.run("javaSetServiceMode 1");
		assertEquals("REAL", host.run("javaGetServiceMode"));
		assertEquals(RALVATIX.EServiceModeReal, RALVATIX.getServiceMode());
		host.run("javaSetServiceMode 7");
		assertEquals("ALPHA", host.run("javaGetServiceMode"));
		assertEquals(RALVATIX.EServiceModeAlpha, RALVATIX.getServiceMode());
	}

	/**
	 * A guest login returns 1000, posts to account/login and yields user 100001 with provider 1;
	 * logout then resets platformtype to -1.
	 */
	@Test
	public void guestLoginGivesThePlatformUserAndLogoutEndsIt() throws Exception {
		assertEquals(1000, host.run("javaLogin 1000"));
		assertEquals("didFinishedLogin", last());
		String user = (String) host.run("javaGetUser");
		assertTrue(user, user.contains("\"platformUID\":\"100001\"") && user.contains("\"provider\":\"1\""));
		assertTrue(host.server.requests().toString().contains("POST /v1.0/account/login"));

		host.run("javaLogout");
		assertEquals("didFinishedLogout", last());
		assertEquals(-1, GPUtil.getCacheDataInt("platformtype"));
	}

	/**
	 * With nothing cached, there is no platform to log out of.
	 */
	@Test
	public void logoutWithNothingCachedFails() throws Exception {
		host.run("javaLogout");
		assertEquals("didFailedLogout", last());
	}

	/**
	 * Code 10000 logs in with the cached platform: -1 and no callback when none is cached, and
	 * 1000 after a guest login.
	 */
	@Test
	public void lastPlatformLoginUsesTheCachedPlatform() throws Exception {
		assertEquals(-1, host.run("javaLogin 10000"));
		assertTrue(host.callbacks.isEmpty());

		host.run("javaLogin 1000");
		assertEquals(1000, host.run("javaLogin 10000"));
		assertEquals("[didFinishedLogin, didFinishedLogin]", host.callbacks.toString());
	}

	/**
	 * With no active network, login returns -1 and reports error -1000.
	 */
	@Test
	public void loginWithoutNetworkFails() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(-1, host.run("javaLogin 1000"));
		assertEquals("didFailedLogin[-1000]", last());
	}

	/**
	 * After the clear, platformtype reads -1 and the mode reads ALPHA, whatever was set before.
	 */
	@Test
	public void clearAllCachesForgetsThePlatformAndTheMode() throws Exception {
		host.run("javaLogin 1000");
		host.run("javaSetServiceMode 0");
		host.run("javaClearAllCaches");
		assertEquals(-1, GPUtil.getCacheDataInt("platformtype"));
		assertEquals("ALPHA", host.run("javaGetServiceMode"));
		assertEquals(RALVATIX.EServiceModeAlpha, RALVATIX.getServiceMode());
	}

	/**
	 * The parameter list is sent as a JSON object body, as the logged request line shows.
	 */
	@Test
	public void requestParametersGoOutAsTheBody() throws Exception {
		GPNetwork.sendAsyncRequest(host.server.baseUrl() + "/v1.0/log/sdk", "POST", null,
				Arrays.asList(new GPNetwork.NameValuePairEx("pPushIdx", "9")), null);
		host.settle();
		assertTrue(host.server.requests().contains("POST /v1.0/log/sdk {\"pPushIdx\":\"9\"}"));
	}

	/**
	 * Name of the most recent callback the host recorded.
	 */
	private String last() {
		return host.callbacks.get(host.callbacks.size() - 1);
	}
}
