/*
 * Handles a tapped notification by copying a fixed set of string extras from the launching intent
 * into a new Bundle. It stores them as JSON in the cache along with a push_open flag, starts the
 * app's launcher activity and finishes itself within the same onCreate. receiveNotification only
 * forwards to parseNotification, which does the copying, caching and launch. mContext must be
 * assigned before the bundle is handled, because parseNotification passes it to
 * RALVATIX.setContext and startMainActivity.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends Activity {
	private static String TAG = "PushActivity";
	@SuppressWarnings("unused")
	private Context mContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle	bundle = intent.getExtras();
	
		GPLog.pushLog("[PushActivity] bundle : " + bundle);
		
		mContext = this;
		
		// With no extras, nothing is cached and the app is not started. Either way this screen ends.
		if (bundle != null) {
			receiveNotification(bundle);
		}
		finish();
	}
	
	/** 
	 * 알림에서 전달된 번들을 처리하는 구조
	 */
	private void receiveNotification(Bundle bundle) {
		parseNotification(bundle);
	}
	
	/** 
	 * 알림에서 전달된 번들 데이터를 분석해서 캐시에 저장
	 */
	private void parseNotification(Bundle bundle) {
		if (bundle != null) {
			String title = "";
			String msg = "";
			String ticker = "";
			String bigmsg = "";
			String bigimage = "";
			String linktype = "";
			String linkurl = "";
			String sound = "";
			String pushidx = "";
			
			// getString yields null for a missing key or a non-string value, so the field keeps
			// its empty default in those cases. Only the nine keys listed here are kept; any other
			// extras are dropped.
			if (bundle.getString("title") != null) {
		        title = bundle.getString("title");
			}
			if (bundle.getString("msg") != null) {
				msg = bundle.getString("msg");
			}
			if (bundle.getString("ticker") != null) {
				ticker = bundle.getString("ticker");
			}  
			if (bundle.getString("bigmsg") != null) {
				bigmsg = bundle.getString("bigmsg");
			} 
			if (bundle.getString("bigimage") != null) {
				bigimage = bundle.getString("bigimage");
			} 
			if (bundle.getString("linktype") != null) {
				linktype = bundle.getString("linktype");
			}  
			if (bundle.getString("linkurl") != null) {
				linkurl = bundle.getString("linkurl");
			}  
			if (bundle.getString("sound") != null) { 
				sound = bundle.getString("sound");
			}  
			if (bundle.getString("pushidx") != null) {
				pushidx = bundle.getString("pushidx");
			} 
			
			Bundle	extras = new Bundle(); //새롭게 생성된 재구성용 번들
			// Empty strings are skipped, so a key reaches the JSON only when it carried text; for
			// example, title "Hi" with an empty msg gives {"title":"Hi"}.
			if( title.length() > 0 )	extras.putString("title", title);
			if( msg.length() > 0 )		extras.putString("msg", msg);
			if( ticker.length() > 0 )	extras.putString("ticker", ticker);
			if( bigmsg.length() > 0 )	extras.putString("bigmsg", bigmsg);
			if( bigimage.length() > 0 )	extras.putString("bigimage", bigimage);
			if( linktype.length() > 0 )	extras.putString("linktype", linktype);
			if( linkurl.length() > 0 )	extras.putString("linkurl", linkurl);
			if( sound.length() > 0 )	extras.putString("sound", sound);
			if (pushidx.length() > 0 ) 	extras.putString("pushidx", pushidx);

			GPLog.pushLog("[PushActivity] [parseNotification] extras : " + extras);
			
			JSONObject json = new JSONObject();

			for (String key : extras.keySet())  
			{
				// A failed put is ignored and only skips that key, so the cached JSON can hold
				// fewer keys than extras.
				try {
					json.put(key, extras.get(key));
				} catch( JSONException e) {

				}
			}
			
			RALVATIX.setContext(mContext);
			// GPFCMListener writes push_extras when a message arrives but does not touch
			// push_open. This tap path sets both, overwriting push_extras with the tapped
			// notification's values.
			GPUtil.setCacheDataString("push_open", "1");
			GPUtil.setCacheDataString( "push_extras", json.toString() );
			
			startMainActivity(mContext);

		}
	}	
	
	/** 
	 * 알림을 클릭하면 메인액티비티를 시작시킴
	 */
	private void startMainActivity(Context context) {
	    if (context != null) {
			String packageName = context.getPackageName();

			// getLaunchIntentForPackage resolves the app's launcher entry, so the main screen
			// opens without naming its class.
			Intent contentIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
	        context.startActivity(contentIntent);
	    }
	}
}
