/*
 * Shows GPLog's in-memory log in a full-screen, untitled screen with two buttons: send mails the
 * log as it stands at the moment of the tap, and close finishes the screen.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralvatix.R;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;

/**
 * Log viewer: shows the log GPLog kept, and can mail it.
 */
public class LogViewerActivity extends Activity {
	private static String TAG = "LogViewerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_logviewer);

		initActivity();
	}

	protected void initActivity()
	{
		TextView	textLog = (TextView) findViewById(R.id.textview_log);
		// The text is read once, at creation; lines pushed while the screen is open do not show
		// until it is opened again.
		textLog.setText(GPLog.getLog());

		Button	send = (Button) findViewById(R.id.button_log_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the log again at tap time, so the mail can hold lines that the shown text
				// lacks.
				GPUtil.sendLogFileToEmail(GPLog.getLog());
			}
		});

		Button	close = (Button) findViewById(R.id.button_log_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogViewerActivity.this.finish();
			}
		});
	}
}
