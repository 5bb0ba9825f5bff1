/*
 * Shows a full-screen WebView for the URL passed in the "url" extra, with JavaScript and DOM
 * storage enabled and caching turned off. The page can close the screen by calling
 * Android.close(), and the back key also closes it. Both paths set RALVATIX.isShowActivity back to
 * false after onCreate set it to true. A page with an SSL error is cancelled and a dialog informs
 * the user.
 */
package com.ralvatix.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvatix.R;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

public class CommonWebActivity extends Activity {
	
	private WebView webviewMain;
	/**
	 * Replaced in initControls by the "url" extra before loadWebview reads it.
	 */
	private String url = "";
	/**
	 * Set only at the end of onCreate. The SSL error dialog is built only when it is non-null.
	 */
	private Context mContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_commonweb);
		
		initControls();
		loadWebview();
		
		RALVATIX.isShowActivity = true;
		
		// Resumes the Unity player when one is present.
		if(RALVATIX.mUnityPlayer != null)
		{
			RALVATIX.mUnityPlayer.resume();
		}
		
		mContext = this;
		GPLog.pushLog("[onCreate] RALVATIX.isShowActivity : " + RALVATIX.isShowActivity);
	}
	
	@Override
	public void onBackPressed() {
		// The back button closes the page as Android.close() does.
		RALVATIX.isShowActivity = false;
		super.onBackPressed();
	}
	
	private void initControls() {
		url = getIntent().getStringExtra("url");
	}
	
	protected void loadWebview() {
		webviewMain = (WebView) CommonWebActivity.this.findViewById(R.id.webview_common);
		// Loads nothing when the url is empty or the layout has no webview_common.
		if (url.length() > 0 && webviewMain != null) {
			// onCreate already runs on the UI thread, so runOnUiThread runs this Runnable at once.
			// Its setup therefore completes before setWebChromeClient below.
			runOnUiThread(new Runnable() {

				@SuppressLint({"NewApi", "JavascriptInterface"})
				@Override
				public void run() {
					webviewMain.setVisibility(View.VISIBLE);
					webviewMain.setBackgroundColor(Color.WHITE);
					
					// Page JavaScript sees the bridge as the global Android object. Only methods
					// annotated with @JavascriptInterface can be called from the page.
					webviewMain.addJavascriptInterface(new AndroidWebviewBridge(), "Android");
					webviewMain.setInitialScale(1);
					webviewMain.getSettings().setDomStorageEnabled(true);
						webviewMain.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					webviewMain.getSettings().setJavaScriptEnabled(true);
					    webviewMain.getSettings().setUseWideViewPort(true);
					webviewMain.loadUrl(url);

					webviewMain.setWebViewClient(new WebViewClient() {

						public void onPageStarted(WebView view, String url) {

						}

						// Logs each URL once it has finished loading.
						public void onPageFinished(WebView view, String url) {
							GPLog.pushLog("url : " + url);
						}
						
						@Override
						public void onReceivedSslError(WebView view, SslErrorHandler handler, final SslError error) {
							// Stop loading a page with an invalid certificate and inform the user
							handler.cancel();
							if (mContext != null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialog);
								builder.setMessage(R.string.notification_error_ssl_cert_invalid);
								builder.setPositiveButton(R.string.string_confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								});
								AlertDialog dialog = builder.create();
								dialog.show();

								GPLog.pushLog("[onReceivedSslError] error " + error);
							}
							
						}

					});
				}
			});
			
			webviewMain.setWebChromeClient(new WebChromeClient()
			{
				// Confirms every JavaScript alert at once and returns true, so alert() only writes
				// its message to the log and no dialog appears.
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					
					GPLog.pushLog("[onJsAlert] view : " + view + " url : " + url + " message : " + message + " result : " + result);
					
					result.confirm();
					return true;
				}
			});
			
		}
	}
	
	/**
	 * WebView calls JavaScript interface methods on a background thread. close therefore posts
	 * finish to the UI thread.
	 */
	private class AndroidWebviewBridge {

		@JavascriptInterface
		public void close() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					GPLog.pushLog("close");
					RALVATIX.isShowActivity = false;
					finish();
				}
			});
		}
		
	}
	
}
