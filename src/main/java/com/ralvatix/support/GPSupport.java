package com.ralvatix.support;

import android.content.Context;
import android.content.Intent;

import com.ralvatix.core.GPConstants;
import com.ralvatix.core.GPUser;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.AgreementActivity;
import com.ralvatix.layout.CommonWebActivity;

/**
 * Terms agreement and support page.
 */
public class GPSupport {
	// night push consent from the agreement screen, sent at login
	public static boolean isAgreedNightPush = false;
	// terms pages (agreeType 001 and 003), filled by GPPlatformAPI.getTermsUrls
	public static String termUrl1 = "";
	public static String termUrl2 = "";

	/**
	 * Keeps the agreement pending until it is agreed, asks the terms pages and opens the agreement screen.
	 */
	public static void showAgreementView() {
		Context context = RALVATIX.getContext();
		if (context == null) {
			GPLog.pushLog("[showAgreementView] context is null.");
			return;
		}

		RALVATIX.isShowAgreemnet = true;
		GPPlatformAPI.getTermsUrls(null);

		Intent intent = new Intent(context, AgreementActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Opens the support page with the game key and the user's platform token.
	 */
	public static void showSupportView() {
		Context context = RALVATIX.getContext();
		String supportUrl = RALVATIX.getSupportBaseUrl();
		if (context == null || supportUrl.length() <= 0) {
			GPLog.pushLog("[showSupportView] no context or support url.");
			return;
		}

		GPUser user = RALVATIX.getUser();
		String url = String.format("%s%sgamekey=%s&token=%s", supportUrl, GPConstants.RALVATIX_URL_SUPPORT, RALVATIX.getGameKey(), user.accessTokenPlatform);
		GPLog.pushLog("[showSupportView] url : " + url);

		Intent intent = new Intent(context, CommonWebActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
}
