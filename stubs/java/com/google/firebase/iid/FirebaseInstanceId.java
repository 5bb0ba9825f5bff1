// Stand-in for the Firebase Android SDK's FirebaseInstanceId: the push token of this app
// install. An instance ID is made at random once per install and kept in the app's
// SharedPreferences; the token is derived from it, the device and the default app's ID.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseInstanceId
{
	private static final String PREFERENCES = "com.google.firebase.iid.FirebaseInstanceId";

	private final FirebaseApp app;

	private FirebaseInstanceId(FirebaseApp app)
	{
		this.app = app;
	}

	public static FirebaseInstanceId getInstance()
	{
		return new FirebaseInstanceId(FirebaseApp.getInstance());
	}

	public String getToken()
	{
		Context context = app.getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String id = prefs.getString("instance_id", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("instance_id", id).commit();
		}
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = app.getOptions().getApplicationId() + "|" + device + "|" + id;
		return id + ":" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
	}
}
