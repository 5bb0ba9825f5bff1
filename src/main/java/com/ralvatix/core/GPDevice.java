/*
 * Fills a device record in one setDevice call: the default locale gives the country and language,
 * Build gives the model and OS release, and the telephony service, when a context is given,
 * supplies the carrier name and may replace the country.
 */
package com.ralvatix.core;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device information sent to the platform. No field is ever null.
 */
public class GPDevice {
	public String mobileID = "";
	public String carrierName = "";
	public String country = "";
	public String locale = "";
	public String mobileModel = "";
	public String osVersion = "";
	public String externalIpaddress = "";

	public void setDevice (Context context) {
		Locale current = Locale.getDefault();
		mobileID = GPUtil.getDeviceUUID(context);
		country = current.getCountry();
		locale = current.getLanguage();
		mobileModel = Build.MODEL == null ? "" : Build.MODEL;
		osVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;

		if (context != null) {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephony != null) {
				String carrier = telephony.getNetworkOperatorName();
				String simCountry = telephony.getSimCountryIso();
				carrierName = carrier == null ? "" : carrier;
				// A non-empty SIM country wins over the locale's country and is upper-cased with
				// the root locale, so "us" becomes "US" whatever the default locale is.
				if (simCountry != null && simCountry.length() > 0)
					country = simCountry.toUpperCase(Locale.ROOT);
			}
		}
	}
}
