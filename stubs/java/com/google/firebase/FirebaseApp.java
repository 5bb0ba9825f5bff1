// Stand-in for the Firebase Android SDK's FirebaseApp: the default app of the running
// application, made by initializeApp from the options a host gives.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp
{
	private static FirebaseApp defaultApp;

	private final Context applicationContext;
	private final FirebaseOptions options;

	private FirebaseApp(Context applicationContext, FirebaseOptions options)
	{
		this.applicationContext = applicationContext;
		this.options = options;
	}

	/**
	 * Makes the default app. As in the real SDK, a second default app in the same running
	 * application is refused; the running application is told by its Application object, so a
	 * new one (a new process, or a new Robolectric test) starts without an app.
	 */
	public static FirebaseApp initializeApp(Context context, FirebaseOptions options)
	{
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (FirebaseApp.class)
		{
			if (defaultApp != null && defaultApp.applicationContext == appContext)
				throw new IllegalStateException("FirebaseApp name [DEFAULT] already exists!");
			defaultApp = new FirebaseApp(appContext, options);
			return defaultApp;
		}
	}

	public static List<FirebaseApp> getApps(Context context)
	{
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		List<FirebaseApp> apps = new ArrayList<FirebaseApp>();
		synchronized (FirebaseApp.class)
		{
			if (defaultApp != null && defaultApp.applicationContext == appContext)
				apps.add(defaultApp);
		}
		return apps;
	}

	public static FirebaseApp getInstance()
	{
		synchronized (FirebaseApp.class)
		{
			if (defaultApp == null)
				throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
			return defaultApp;
		}
	}

	public Context getApplicationContext()
	{
		return applicationContext;
	}

	public FirebaseOptions getOptions()
	{
		return options;
	}
}
