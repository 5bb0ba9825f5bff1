/*
 * Shows a full-screen login chooser whose buttons each finish the activity, hand a provider
 * constant to RALVATIX.Login and log the choice through GPLog. onCreate sets the window flags,
 * inflates the layout and then calls initActivity, which wires every listener. The Google Play
 * option stays in the layout but is made invisible unless RALVATIX.isGoogleStore returns true. A
 * close image, when the layout has one, finishes the screen without starting any login.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatix.R;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

/**
 * Login picker. Each button closes this screen and then passes a login code to RALVATIX.Login.
 */
public class LoginActivity extends Activity {
	private static String TAG = "LoginActivity";
	@SuppressWarnings("unused")
	private Context mContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// Window features must be requested before setContentView or Android throws, so this call
		// has to stay ahead of the layout inflation below.
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_login);
		// /res/layout/activity_login.xml 을 View 컨트롤러에 자장한다.(버튼,시그니쳐,Title)

		initActivity();
	}
		
	protected void initActivity()
	{
		// These lookups are not null-checked, so activity_login must define each of these ids or
		// the setOnClickListener calls throw.
		Button	facebook = (Button) findViewById(R.id.button_facebook);
		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish is called before RALVATIX.Login, so the picker is already closing when the
				// login flow starts.
				LoginActivity.this.finish(); //LoginActivity의 finish를 명시적으로 부른다.
				RALVATIX.Login(RALVATIX.LOGIN_FACEBOOK);
				GPLog.pushLog("[setOnClickListener] facebook");
			}
		});
				
		Button	google = (Button) findViewById(R.id.button_google);
		google.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				LoginActivity.this.finish(); //구글버튼을 눌렀을 때도 LoginActivity의 finish를 명시적으로 부른다.
				RALVATIX.Login(RALVATIX.LOGIN_GOOGLEPLUS);
				GPLog.pushLog("[setOnClickListener] google");
			}
		});
		
		Button	googlePlay = (Button) findViewById(R.id.button_google_play);
		googlePlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)	{
				LoginActivity.this.finish();
				RALVATIX.Login(RALVATIX.LOGIN_GOOGLEPLAY);
				GPLog.pushLog("[setOnClickListener] google play");
			}
		});
		
		if (RALVATIX.isGoogleStore() == false)
		{
			// INVISIBLE keeps the button's space in the layout, so the other options do not shift
			// when it is hidden.
			googlePlay.setVisibility(View.INVISIBLE);
		}
		
		TextView	guest = (TextView) findViewById(R.id.button_guest);  //TextView형태의 변수를 button_guest xml에 적용한다.
		guest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				LoginActivity.this.finish(); 
				RALVATIX.Login(RALVATIX.LOGIN_GUEST);
				GPLog.pushLog("[setOnClickListener] guest");
			}
		});

		// Unlike the buttons, the close image is optional: findViewById returns null when the
		// layout lacks the id, and then no close handler is set.
		final ImageView imgView = (ImageView)findViewById(R.id.topBarClose);
		if (imgView != null)
		{
			imgView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					LoginActivity.this.finish();
				}
			});
		}
	}
}
