package com.ralvatix.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralvatix.core.GPConstants;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.PushActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push setup, local notifications, posting a notification and the report of an opened one.
 * Extras use the keys of GPBroadcastReceiver, GPFCMListener and PushActivity.
 */
public class GPPush 
{
	private static final String CHANNEL_ID = "ralvatix_push";
	
	// Each notification and its pending intents get their own id, so a tap keeps its own extras.
	private static final AtomicInteger sNextId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));
	
	public static void initFirebase(Activity activity, String appId, String apiKey)
	{
		GPLog.pushLog("[GPPush] initFirebase - appId : " + appId);
		
		if (activity == null)
			return;
		
		if (FirebaseApp.getApps(activity).isEmpty())
		{
			FirebaseOptions options = new FirebaseOptions.Builder().setApplicationId(appId).setApiKey(apiKey).build();
			FirebaseApp.initializeApp(activity, options);
		}
		
		initPush(activity);
	}
	
	/**
	 * Makes the notification channel and, once Firebase is initialised, puts the device's push
	 * token on the user.
	 */
	public static void initPush(Context context)
	{
		if (context == null)
			return;
		
		getChannel(context, null);
		
		if (!FirebaseApp.getApps(context).isEmpty())
		{
			String token = FirebaseInstanceId.getInstance().getToken();
			GPLog.pushLog("[GPPush] initPush - token : " + token);
			
			GPUser user = RALVATIX.getUser();
			if (token != null && user != null)
				user.pushToken = token;
		}
	}
	
	public static void sendNotification(int delaySeconds, String message)
	{
		sendNotification(delaySeconds, message, null);
	}
	
	/**
	 * Schedules a broadcast to GPBroadcastReceiver after delaySeconds; the receiver posts it.
	 */
	public static void sendNotification(int delaySeconds, String message, String sound)
	{
		Context context = RALVATIX.getContext();
		GPLog.pushLog("[GPPush] sendNotification - delay : " + delaySeconds + " message : " + message + " sound : " + sound);
		
		if (context == null)
			return;
		
		Intent intent = new Intent(context, GPBroadcastReceiver.class);
		intent.putExtra("title", getAppName(context));
		intent.putExtra("message", message);
		if (sound != null && sound.length() > 0)
			intent.putExtra("sound", sound);
		intent.putExtra("buildtype", RALVATIX.isUnityBuild ? "true" : "false");
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sNextId.getAndIncrement(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delaySeconds * 1000L, pendingIntent);
	}
	
	/**
	 * Posts the notification of extras (title, msg, ticker, bigmsg, bigimage, sound); its tap opens
	 * PushActivity with the same extras. The big image is fetched here, so this runs off the main
	 * thread for a Firebase message; without it the notification shows the big text.
	 */
	public static void sendNotification(Context context, Bundle extras, int icon)
	{
		GPLog.pushLog("[GPPush] sendNotification - extras : " + extras);
		
		if (context == null || extras == null)
			return;
		
		String title	= extras.getString("title", getAppName(context));
		String msg		= extras.getString("msg", "");
		String sound	= extras.getString("sound");
		Bitmap picture	= getPicture(extras.getString("bigimage"));
		int id = sNextId.getAndIncrement();
		
		Intent intent = new Intent(context, PushActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(extras);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			builder = new Notification.Builder(context, getChannel(context, sound));
		else
			builder = new Notification.Builder(context);
		
		builder.setSmallIcon(icon)
			.setContentTitle(title)
			.setContentText(msg)
			.setTicker(extras.getString("ticker", msg))
			.setStyle(new Notification.BigTextStyle().bigText(extras.getString("bigmsg", msg)))
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setContentIntent(pendingIntent);
		
		if (picture != null)
			builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture).setSummaryText(extras.getString("bigmsg", msg)));
		
		if (sound != null)
			builder.setSound(getSoundUri(context, sound));
		
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, builder.build());
	}
	
	/**
	 * When the app was opened from a notification, reports the open and hands the game its link.
	 * The open stays pending while the SDK cannot report it (no main listener, or no platform
	 * address before javaInitSDK's server info): the next start after that reports it.
	 */
	public static void receiveNotification(Activity activity)
	{
		if (!GPUtil.getCacheDataString("push_open").equals("1"))
			return;
		
		if (RALVATIX.getMainListener() == null || RALVATIX.getPlatformBaseUrl().length() == 0)
			return;
		
		// Cleared first, so a later start does not report the same open again.
		GPUtil.setCacheDataString("push_open", "");
		
		String pushidx = "";
		String linkurl = "";
		try 
		{
			JSONObject json = new JSONObject(GPUtil.getCacheDataString(GPConstants.RALVATIX_CACHE_KEY_PUSH_EXTRAS));
			pushidx = json.optString("pushidx");
			linkurl = json.optString("linkurl");
		} catch (JSONException e) 
		{
			GPLog.pushLog("[GPPush] receiveNotification - exception : " + e);
		}
		
		GPLog.pushLog("[GPPush] receiveNotification - activity : " + activity + " pushidx : " + pushidx + " linkurl : " + linkurl);
		
		GPPlatformAPI.openPushNotification(pushidx, null);
		
		RALVATIX.getMainListener().didReceivePushUrl(linkurl);
	}
	
	private static String getAppName(Context context)
	{
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
	
	/** The raw resource of a sound file name: a raw resource's name has no extension ("alert.wav" is raw/alert). */
	private static Uri getSoundUri(Context context, String sound)
	{
		int dot = sound.lastIndexOf('.');
		return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + (dot > 0 ? sound.substring(0, dot) : sound));
	}
	
	/** The image at the address, or null when there is none or it cannot be had. */
	private static Bitmap getPicture(String address)
	{
		if (address == null)
			return null;
		
		try (InputStream in = new URL(address).openStream())
		{
			return BitmapFactory.decodeStream(in);
		} catch (IOException e)
		{
			GPLog.pushLog("[GPPush] getPicture - exception : " + e);
			return null;
		}
	}
	
	/**
	 * From API 26 the channel holds the sound, so each sound gets its own channel.
	 */
	private static String getChannel(Context context, String sound)
	{
		String channelId = (sound == null) ? CHANNEL_ID : CHANNEL_ID + "_" + sound;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = new NotificationChannel(channelId, getAppName(context), NotificationManager.IMPORTANCE_DEFAULT);
			if (sound != null)
				channel.setSound(getSoundUri(context, sound), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(channel);
		}
		
		return channelId;
	}
}
