package com.ralvatix.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralvatix.R;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

/**
 * Link picker, opened from the account info popup. Each button closes this screen and then starts
 * a login for linking the current account to the picked platform.
 */
public class AccountLinkActivity extends Activity {
	private static String TAG = "AccountLinkActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_accountlink);

		initActivity();
	}

	protected void initActivity()
	{
		Button	facebook = (Button) findViewById(R.id.button_link_facebook);
		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountLinkActivity.this.finish();
				RALVATIX.LoginForLink(RALVATIX.LOGIN_FACEBOOK, true);
				GPLog.pushLog("[AccountLinkActivity] facebook");
			}
		});

		Button	google = (Button) findViewById(R.id.button_link_google);
		google.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountLinkActivity.this.finish();
				RALVATIX.LoginForLink(RALVATIX.LOGIN_GOOGLEPLUS, true);
				GPLog.pushLog("[AccountLinkActivity] google");
			}
		});

		Button	googlePlay = (Button) findViewById(R.id.button_link_google_play);
		googlePlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountLinkActivity.this.finish();
				RALVATIX.LoginForLink(RALVATIX.LOGIN_GOOGLEPLAY, true);
				GPLog.pushLog("[AccountLinkActivity] google play");
			}
		});

		// As on the login screen, Google Play is offered only on the Google store.
		if (RALVATIX.isGoogleStore() == false)
		{
			googlePlay.setVisibility(View.INVISIBLE);
		}

		Button	close = (Button) findViewById(R.id.button_link_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing without a choice starts no link.
				AccountLinkActivity.this.finish();
			}
		});
	}
}
