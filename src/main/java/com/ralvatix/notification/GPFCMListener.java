/*
 * Receives Firebase Cloud Messaging messages and turns their data payload into a shown
 * notification. onMessageReceived logs the data and hands it through receiveNotification to
 * parseNotification. That method copies nine known keys into a Bundle, sets the shared static
 * RALVATIX.isUnityBuild from the cached UNITY_BUILD value and picks the icon by that flag and the
 * SDK level. It posts through GPPush.sendNotification and only then caches the same fields as JSON
 * under push_extras. The key names are the same nine that PushActivity copies.
 */
package com.ralvatix.notification;

import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvatix.R;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GPFCMListener extends FirebaseMessagingService {

    private static final int NOTIFICATION_ID = 1;

    /**
     * 메시지를 성공적으로 받았을 때 호출
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
    	
		// Only the data map of the message is read; any notification payload it carries is not
		// used here.
		GPLog.pushLog("[onMessageReceived] Received Message : " + message.getData());

        receiveNotification(message);
    }
		
    /**
     * 받은 메시지를 분석해서 푸시 표시
     */
    private void receiveNotification(RemoteMessage message) {
        parseNotification(message);
    }

    /**
     * 받은 메시지를 분석해서 푸시 표시
     */
    private void parseNotification(RemoteMessage message) {

    	// A null message is skipped without any notification or cache write.
    	if (message != null) {
    		
            @SuppressWarnings("unused") String msgFrom = message.getFrom();
            Map<String, String> data = message.getData();

    		String title = "";
    		String msg = "";
    		String ticker = "";
    		String bigmsg = "";
    		String bigimage = "";
    		String linktype = "";
    		String linkurl = "";
    		String sound = "";
    		String pushidx = "";
    		
            // A key counts only when it is present and non-empty, so absent and empty values both
            // keep the default; unknown keys in the payload are ignored.
            if (data.get("title") != null && !data.get("title").isEmpty()) {
    	        title = data.get("title");
            }
            if (data.get("msg") != null && !data.get("msg").isEmpty()) {
				msg = data.get("msg");
    		}
            if (data.get("ticker") != null && !data.get("ticker").isEmpty()) {
				ticker = data.get("ticker");
    		}
            if (data.get("bigmsg") != null && !data.get("bigmsg").isEmpty()) {
				bigmsg = data.get("bigmsg");
    		}
            if (data.get("bigimage") != null && !data.get("bigimage").isEmpty()) {
				bigimage = data.get("bigimage");
    		}
            if (data.get("linktype") != null && !data.get("linktype").isEmpty()) {
				linktype = data.get("linktype");
    		}
            if (data.get("linkurl") != null && !data.get("linkurl").isEmpty()) {
				linkurl = data.get("linkurl");
    		}
            if (data.get("sound") != null && !data.get("sound").isEmpty()) {
				sound = data.get("sound");
    		}
            if (data.get("pushidx") != null && !data.get("pushidx").isEmpty()) {
				pushidx = data.get("pushidx");
    		}            
			
			
			// For example, data {title: "Sale", msg: ""} gives extras {title=Sale} and a cached
			// {"title":"Sale"}. With no known keys, extras stays empty, a notification is still
			// sent with it, and the cache receives {}.
			Bundle	extras = new Bundle();
			if( title.length() > 0 )	extras.putString("title", title);
			if( msg.length() > 0 )		extras.putString("msg", msg);
			if( ticker.length() > 0 )	extras.putString("ticker", ticker);
			if( bigmsg.length() > 0 )	extras.putString("bigmsg", bigmsg);
			if( bigimage.length() > 0 )	extras.putString("bigimage", bigimage);
			if( linktype.length() > 0 )	extras.putString("linktype", linktype);
			if( linkurl.length() > 0 )	extras.putString("linkurl", linkurl);			
			if( sound.length() > 0 )	extras.putString("sound", sound);
			if( pushidx.length() > 0 )	extras.putString("pushidx", pushidx);
			
			GPLog.pushLog("[parseNotification] extras : " + extras);
			
	        // Unity mode comes from the cached "UNITY_BUILD" value, and only "1" turns it on. The
	        // broadcast receiver instead expects "true" in its intent. Both write the same static
	        // RALVATIX.isUnityBuild.
	        String buildType = GPUtil.getCacheDataString("UNITY_BUILD");
	        
			GPLog.pushLog("[parseNotification] buildType : " + buildType);
			
			if ( (buildType != null) && buildType.equals("1") )
				RALVATIX.isUnityBuild = true;
			else
				RALVATIX.isUnityBuild = false;
			
			GPLog.pushLog("[parseNotification] RALVATIX.isUnityBuild : " + RALVATIX.isUnityBuild);
	        
	        // The icon choice mirrors GPBroadcastReceiver: Unity or native, split at API 21, with
	        // the branch decided by the flag set just above.
	        if ( RALVATIX.isUnityBuild == true ) 
	        {
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
	        	{
	        		GPPush.sendNotification( GPFCMListener.this, extras, R.drawable.notification_icon );
	        		GPLog.pushLog("[parseNotification] Unity build - R.mipmap.app_icon_round");
	        	}
	        	else
	        	{
	        		GPPush.sendNotification( GPFCMListener.this, extras, R.drawable.app_icon );
	        		GPLog.pushLog("[parseNotification] Unity build - R.drawable.app_icon_round");
	        	}
	        }
	        else
	        {
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
	        	{
	        		GPPush.sendNotification( GPFCMListener.this, extras, R.mipmap.ic_launcher_round );
	        		GPLog.pushLog("[parseNotification] Native build - R.mipmap.ic_launcher_round");
	        	}
	        	else
	        	{
	        		GPPush.sendNotification( GPFCMListener.this, extras, R.drawable.ic_launcher );
	        		GPLog.pushLog("[parseNotification] Native build - R.mipmap.ic_launcher");
	        	}
	        }

            // Caching comes after the notification call, so if sendNotification throws,
            // push_extras is not updated. A failed put only drops that one key.
            JSONObject json = new JSONObject();

            for (String key : extras.keySet()) {
                try {
                    json.put(key, extras.get(key));
                } catch (JSONException e) {
                }
            }
			
			// This overwrites any earlier push_extras, so only the most recently received message
			// is kept; push_open is not set here.
			GPUtil.setCacheDataString( "push_extras", json.toString() );
    	}
    }
}
