/*
 * Posts a local notification from a broadcast's extras through GPPush.sendNotification. onReceive
 * copies title, message, sound and pushidx into a Bundle under the same key names GPFCMListener
 * uses. It then sets the shared static RALVATIX.isUnityBuild from the buildtype extra and picks
 * the small icon from that flag and the SDK level.
 */
package com.ralvatix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.ralvatix.R;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

public class GPBroadcastReceiver extends BroadcastReceiver 
{
	String INTENT_ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		GPLog.pushLog("[GPBroadcastReceiver] onReceive - context : " + context + " intent : " + intent);
		
		if ( intent != null )
		{
			String title	= intent.getStringExtra("title");
			String message	= intent.getStringExtra("message");
			String sound	= intent.getStringExtra("sound");
			String buildType = intent.getStringExtra("buildtype");
			String pushidx = intent.getStringExtra("pushidx");
			
			Bundle	extras = new Bundle();
			// Null or empty extras are left out, and the intent's message extra is stored under
			// msg to match the remote-push keys.
			if (title != null && title.length() > 0)
				extras.putString("title", title);
			if (message != null && message.length() > 0)
				extras.putString("msg", message);
			if (sound != null && sound.length() > 0)
				extras.putString("sound", sound);
			
			// Every local push carries this fixed linkurl, whatever the intent contains.
			extras.putString("linkurl", "linkUrl://localPush");
			
			if (pushidx != null && pushidx.length() > 0)
				extras.putString("pushidx", pushidx);			
						
			GPLog.pushLog("[GPBroadcastReceiver] onReceive - extras : " + extras);
						
			GPLog.pushLog("[GPBroadcastReceiver] onReceive - buildType : " + buildType);
			
			// Only the exact string "true" enables Unity mode, so buildtype "TRUE" or a missing
			// value sets the static flag to false. That value stays in place for any later reader
			// in the same process.
			if ( (buildType != null) && buildType.equals("true") )
				RALVATIX.isUnityBuild = true;
			else
				RALVATIX.isUnityBuild = false;
			
			GPLog.pushLog("[GPBroadcastReceiver] onReceive - OS Version : " + Build.VERSION.SDK_INT);
	        
			GPLog.pushLog("[GPBroadcastReceiver] onReceive - RALVATIX.isUnityBuild : " + RALVATIX.isUnityBuild);
			
	        if ( RALVATIX.isUnityBuild ) 
	        {
	        	// There are four icon choices: Unity or native, each split between API 21
	        	// (Lollipop) and later versus older versions.
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
	        	{
	        		GPPush.sendNotification( context, extras, R.drawable.notification_icon );
	        		GPLog.pushLog("[GPBroadcastReceiver] Unity build - R.mipmap.app_icon_round");
	        	}
	        	else
	        	{
	        		GPPush.sendNotification( context, extras, R.drawable.app_icon );
	        		GPLog.pushLog("[GPBroadcastReceiver] Unity build - R.drawable.app_icon_round");
	        	}
	        }
	        else
	        {
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
	        	{
	        		GPPush.sendNotification( context, extras, R.mipmap.ic_launcher_round );
	        		GPLog.pushLog("[GPBroadcastReceiver] Native build - R.mipmap.ic_launcher_round");
	        	}
	        	else
	        	{
	        		GPPush.sendNotification( context, extras, R.mipmap.ic_launcher );
	        		GPLog.pushLog("[GPBroadcastReceiver] Native build - R.mipmap.ic_launcher");
	        	}
	        }
			
			GPLog.pushLog("[GPBroadcastReceiver] onReceive - onReceive - message : " + message);
		}
	}
}
