package com.ralvatix.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralvatix.R;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

/**
 * Banner test screen: one button per banner place, each showing that place's banners. It stays
 * open, so the banners open over it and alerts for it show on it.
 */
public class BannerTestActivity extends Activity {
	private static String TAG = "BannerTestActivity";

	// The open test screen, or null when none is open. Set in onCreate, cleared in onDestroy.
	private static BannerTestActivity instance = null;

	private static final String[] PLACES = { "login", "main", "shop", "end", "ingame", "eventauto", "eventmanual" };
	private static final int[] BUTTONS = { R.id.button_banner_login, R.id.button_banner_main, R.id.button_banner_shop,
			R.id.button_banner_end, R.id.button_banner_ingame, R.id.button_banner_eventauto, R.id.button_banner_eventmanual };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_bannertest);

		instance = this;

		initActivity();
	}

	@Override
	protected void onDestroy() {
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}

	protected void initActivity()
	{
		for (int i = 0; i < BUTTONS.length; i++)
		{
			final String place = PLACES[i];
			Button	button = (Button) findViewById(BUTTONS[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GPLog.pushLog("[BannerTestActivity] " + place);
					RALVATIX.ShowBanner(place);
				}
			});
		}

		Button	close = (Button) findViewById(R.id.button_bannertest_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BannerTestActivity.this.finish();
			}
		});
	}

	/**
	 * Shows the message in an alert on the open test screen. Does nothing when none is open. The
	 * caller may be off the UI thread (Unity), so the dialog is built on it.
	 */
	public static void showAlert(final String message)
	{
		final BannerTestActivity activity = instance;
		if (activity == null)
		{
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing())
				{
					return;
				}

				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setMessage(message);
				alert.setPositiveButton(R.string.string_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.show();
			}
		});
	}
}
