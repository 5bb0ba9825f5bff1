// Stand-in for the Firebase Android SDK's FirebaseMessagingService: the service an app extends
// to hear of Firebase messages. A host delivers a message by calling onMessageReceived with a
// RemoteMessage (made with RemoteMessage.Builder) on the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
	public void onMessageReceived(RemoteMessage message)
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
