// Stand-in, not the real code: the class comment below says what it stands in for.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Play services' AdvertisingIdClient. With no ad service here, the advertising ID is
 * derived from the device: a name-based UUID of its Settings.Secure.ANDROID_ID, so one device
 * always gets the same ID and two devices different ones. A device with no ANDROID_ID gives no ID:
 * GooglePlayServicesNotAvailableException (code 1, service missing).
 */
public class AdvertisingIdClient {
	public static final class Info {
		private final String mAdvertisingId;

		private Info(String advertisingId) {
			mAdvertisingId = advertisingId;
		}

		public String getId() {
			return mAdvertisingId;
		}

		@Override
		public String toString() {
			return "{" + mAdvertisingId + "}";
		}
	}

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null || androidId.isEmpty()) {
			throw new GooglePlayServicesNotAvailableException(1);
		}
		byte[] name = ("advertising-id:" + androidId).getBytes(StandardCharsets.UTF_8);
		return new Info(UUID.nameUUIDFromBytes(name).toString());
	}
}
