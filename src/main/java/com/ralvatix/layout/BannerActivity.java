/*
 * Shows a single promotional banner on top of the host app, either a slide-in strip or a centred
 * web popup, with its content loaded from a URL into a WebView. onCreate reads the banner
 * description from the Intent extras, wires every close, touch and "today" control, then loads the
 * page; showBanner reveals the layout that matches bannerType and arms the auto-close timer.
 * Closing runs through pushCloseBanner, then pushClose, then showNextBanner, which pops the head
 * of the shared GPPromotion.bannerList and asks GPPromotion to show the next one. While the
 * activity is alive it replaces RALVATIX's global context and restores the saved one on close, and
 * pages can call back into it through the JavaScript object named "Android".
 */
package com.ralvatix.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatix.R;
import com.ralvatix.core.GPConfig;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.promotion.GPPromotion;

public class BannerActivity extends Activity {
	/**
	 * Holds the most recently created instance and is handed to RALVATIX as its context in
	 * onCreate, so getContext returns that latest banner activity rather than one per instance.
	 */
	private static Context mContext				= null;
	
	private RelativeLayout layoutSlideTop		= null;
	private RelativeLayout layoutSlideBottom	= null;
	private RelativeLayout layoutBigBasic		= null;
	private RelativeLayout layoutBigFull		= null;
	private RelativeLayout layoutEndingVertical	= null;
	private RelativeLayout layoutEndingHorizontal= null;
	private RelativeLayout layoutEvent			= null;
	private WebView webviewMain					= null;
	private TextView buttonBannerClose			= null;

	//button event
	private boolean isAnimating					= false;
	/**
	 * True from the start of showBanner until pushCloseBanner (or onResume's close path) clears
	 * it; both showBanner and pushCloseBanner check it so a banner is shown or closed only once.
	 */
	private boolean isShowBanner				= false;
	/**
	 * Toggled by either "today" checkbox; when true at close time, pushCloseBanner stores the
	 * current date under banner_<bannerID>.
	 */
	private boolean isTodayOn					= false;
	/**
	 * Set by the bridge's web() after it opens an external link, so the next onResume keeps the
	 * banner instead of closing it, and the auto-close timer skips its close.
	 */
	private boolean isTouchedBanner				= false;

	/**
	 * -1 matches none of the type branches, so with no bannerType extra no WebView is chosen and
	 * nothing is loaded.
	 */
	private int bannerType 						= -1;
	/**
	 * Seconds the banner stays up before closing itself; 0 or less disables the auto-close timer
	 * in showBanner.
	 */
	private float showTime						= 0.0f;
	private boolean showToday					= false;
	private String bannerID						= "";
	private String bannerName					= "";
	private String bannerURL					= "";
	private String linkType						= "";
	private String linkURL						= "";
	private boolean isWebviewType				= false;
	
	/**
	 * Milliseconds for each slide animation; showBanner waits twice this (600 ms) before
	 * re-enabling input, and pushCloseBanner waits once this before finishing.
	 */
	private long durationBannerAni				= 300;
	/**
	 * Context that RALVATIX held before this activity replaced it; pushClose puts it back.
	 */
	private Context mContextOld					= null;
	
	/**
	 * 메인 컨텍스트를 확인한다.
	 */
	public static Context getContext() {
		return mContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title removal must be requested before setContentView, or the window feature request
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//set the content view
		setContentView(R.layout.activity_banner);

		//get intent data
		Intent intent = getIntent();
		// Reset because they gate both showBanner and pushCloseBanner; a banner must start hidden
		// and idle.
		isAnimating = false;
		isShowBanner = false;
		bannerID = intent.getStringExtra("bannerID");
		bannerName = intent.getStringExtra("bannerName");
		bannerType = intent.getIntExtra("bannerType", -1);
		showTime = intent.getFloatExtra("showTime", 0.0f);
		bannerURL = intent.getStringExtra("bannerURL");
		linkType = intent.getStringExtra("linkType");
		linkURL = intent.getStringExtra("linkURL");
		showToday = intent.getBooleanExtra("showToday", false);
		isWebviewType = intent.getBooleanExtra("isWebviewType", false);

		//init layout
		initControls();
		// Order matters: initAllBanners hides the layouts found by initControls, and loadWebview
		// needs bannerType from the extras to pick the WebView.
		initAllBanners();
		loadWebview();
		
		//notify for touch interface event
		RALVATIX.isShowActivity = true;
		// Resumes the Unity player so the game keeps running underneath while this activity covers
		// it.
		if(RALVATIX.mUnityPlayer != null) {
			RALVATIX.mUnityPlayer.resume();
		}
		
		mContext = this;

		//Backup old context
		mContextOld = RALVATIX.getContext();
		// From here on, code that asks RALVATIX for a context (such as the bridge's web()) gets
		// this activity until pushClose restores mContextOld.
		RALVATIX.setContext(mContext);

		GPPromotion.bannerActivity = this;
		GPLog.pushLog("[onCreate] RALVATIX.isShowActivity : " + RALVATIX.isShowActivity);
	}

	/**
	 * 현재 화면의 방향을 유지를 시도한다.<br>
	 * 만일 하지 않을 경우 팝업은 고정된 화면의 방향을 유지하지 않음
	 */
	private void lockSceenOrientation() {
		//It's only needed when games are made in the Unity
		if(RALVATIX.isUnityBuild == true) {
			// Maps the current display rotation to a fixed requested orientation, only for Unity
			// builds, so the popup keeps the screen direction it opened in.
			getRequestedOrientation();

			//Get screen rotation
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			
			int rotation = wm.getDefaultDisplay().getRotation();

			//Try to lock the old rotation for banner
			int orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			// ROTATION_90 becomes LANDSCAPE, 180 REVERSE_PORTRAIT, 270 REVERSE_LANDSCAPE and 0
			// PORTRAIT; any other value keeps the REVERSE_LANDSCAPE default.
			switch(rotation) {
			case Surface.ROTATION_90: {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			}
			case Surface.ROTATION_180: {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			}
			case Surface.ROTATION_270: {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			}
			case Surface.ROTATION_0: {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
			}

			// Goes through this class's own override, so on API 26 the request is dropped.
			setRequestedOrientation(orientation);
		}
	}

	/**
	 * Backbutton처리와 endingpopup취소처리
	 */
	@Override
	public void onBackPressed() {
		GPLog.pushLog("[onBackPressed]");

		// Back on an ending popup counts as cancel: the head of the banner list is renamed
		// "end_cancel" so pushClose reports that name to the listener.
		if((bannerType == GPConfig.EBannerType.EBannerTypeEndingVerticalCenter) ||
		   (bannerType == GPConfig.EBannerType.EBannerTypeEndingHorizontalCenter)) {
			if(GPPromotion.bannerList.size() > 0) {
				GPPromotion.bannerList.get(0).bannerName = "end_cancel";
			}
		}

		// Does nothing while the banner is still animating in or is already closing, because
		// pushCloseBanner checks both flags.
		pushCloseBanner();
	}

	/**
	 * 액티비티 리쥼시 처리를 한다.
	 */
	@Override
	public void onResume() {
		super.onResume();
		GPLog.pushLog("[onResume]");
		
		// Runs when the user returns to this activity while a fully shown banner is up. If the
		// return comes from a link opened by web(), the flag is cleared and the banner stays;
		// otherwise the banner is closed and the next one is shown after 1 second.
		if((isShowBanner) &&
		   (!isAnimating)) {
			if(isTouchedBanner) {
				isTouchedBanner = false;
			}
			else {
				// Cleared as pushCloseBanner does, so the auto-close timer does not close it again.
				isShowBanner = false;
				pushClose();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						showNextBanner();
					}
				}, 1000);
			}
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Orientation requests are ignored only on API level 26 (Android 8.0); every other level
		// passes them to the framework.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			super.setRequestedOrientation(requestedOrientation);
		}
	}

	/**
	 * 각 버튼을 초기화 한다.
	 */
	private void initControls() {
		buttonBannerClose = (TextView)findViewById(R.id.button_banner_close);
		if(buttonBannerClose != null) {
			// The large event banner never shows this generic close button; it uses
			// banner_event_close instead, made visible in showBannerWeb.
			if(bannerType == GPConfig.EBannerType.EBannerTypeBigCenterLarge) {
				buttonBannerClose.setVisibility(View.INVISIBLE);
			}

			buttonBannerClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closes only when the list is empty or its head is not named "end", and only
					// for type values below 5, so this button does not close the other popup
					// types.
					if((GPPromotion.bannerList.size() <= 0) ||
					   (!GPPromotion.bannerList.get(0).bannerName.equals("end"))) {
						if(bannerType < 5) {
							pushCloseBanner();
						}
					}
				}
			});
		}

		Button buttonEventClose = (Button)findViewById(R.id.banner_event_close);
		if(buttonEventClose != null) {
			// Hidden until showBannerWeb shows an event banner; it calls pushClose directly,
			// skipping the animation and showNextBanner.
			buttonEventClose.setVisibility(View.INVISIBLE);
			buttonEventClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushClose();
				}
			});
		}

		//set basic banner layout and add event
		layoutSlideTop		= (RelativeLayout)findViewById(R.id.layout_banner_slide_top);
		// Touching any banner body only reports a link-touch action to the platform API; it
		// neither closes the banner nor sets isTouchedBanner.
		if(layoutSlideTop != null) {
			layoutSlideTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushTouchBanner();
				}
			});
		}

		layoutSlideBottom	= (RelativeLayout)findViewById(R.id.layout_banner_slide_bottom);
		if(layoutSlideBottom != null) {
			layoutSlideBottom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushTouchBanner();
				}
			});
		}

		layoutBigBasic		= (RelativeLayout)findViewById(R.id.layout_banner_big_basic);
		if(layoutBigBasic != null) {
			layoutBigBasic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushTouchBanner();
				}
			});
		}

		layoutBigFull		= (RelativeLayout)findViewById(R.id.layout_banner_big_full);
		if(layoutBigFull != null) {
			layoutBigFull.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushTouchBanner();
				}
			});
		}

		//set end popup layout and add event
		layoutEndingVertical	= (RelativeLayout)findViewById(R.id.layout_banner_ending_vertical);
		if(layoutEndingVertical != null) {
			layoutEndingVertical.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushTouchBanner();
				}
			});
		}

		layoutEndingHorizontal	= (RelativeLayout)findViewById(R.id.layout_banner_ending_horizontal);
		if(layoutEndingHorizontal != null) {
			layoutEndingHorizontal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushTouchBanner();
				}
			});
		}

		layoutEvent = (RelativeLayout)findViewById(R.id.layout_banner_big_event);
		if(layoutEvent != null) {
			layoutEvent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushTouchBanner();
				}
			});
		}

		TextView buttonSlideTopClose		= (TextView)findViewById(R.id.button_slide_top_close);
		TextView buttonSlideBottomClose		= (TextView)findViewById(R.id.button_slide_bottm_close);

		ImageView buttonBannerSlideTopClose = (ImageView)findViewById(R.id.banner_slide_top_close);
		if(buttonBannerSlideTopClose != null) {
			buttonBannerSlideTopClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushCloseBanner();
				}
			});
		}

		ImageView buttonBannerSlideBottomClose = (ImageView)findViewById(R.id.banner_slide_bottom_close);
		if(buttonBannerSlideBottomClose != null) {
			buttonBannerSlideBottomClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushCloseBanner();
				}
			});
		}

		ImageView buttonBannerBigBasicClose = (ImageView)findViewById(R.id.banner_big_basic_close);
		if(buttonBannerBigBasicClose != null) {
			buttonBannerBigBasicClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushCloseBanner();
				}
			});
		}

		ImageView buttonBannerBigFullClose = (ImageView)findViewById(R.id.banner_big_full_close);
		if(buttonBannerBigFullClose != null) {
			buttonBannerBigFullClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushCloseBanner();
				}
			});
		}

		ImageView buttonVertical = (ImageView)findViewById(R.id.banner_ending_vertical_close);
		if(buttonVertical != null) {
			buttonVertical.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closing an ending popup with its X marks the head banner "end_cancel", so
					// the finish callback can tell cancel from OK.
					if(GPPromotion.bannerList.size() > 0) {
						GPPromotion.bannerList.get(0).bannerName = "end_cancel";
					}

					pushCloseBanner();
				}
			});
		}

		ImageView buttonHorizontal = (ImageView)findViewById(R.id.banner_ending_horizontal_close);
		if(buttonHorizontal != null) {
			buttonHorizontal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(GPPromotion.bannerList.size() > 0) {
						GPPromotion.bannerList.get(0).bannerName = "end_cancel";
					}

					pushCloseBanner();
				}
			});
		}

		Button buttonCancelEndPopupVertical = (Button)findViewById(R.id.banner_button_cancel_vertical);
		if(buttonCancelEndPopupVertical != null) {
			buttonCancelEndPopupVertical.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(GPPromotion.bannerList.size() > 0) {
						GPPromotion.bannerList.get(0).bannerName = "end_cancel";
					}

					pushCloseBanner();
				}
			});
		}

		// OK closes without renaming, so the listener gets the head banner's original name.
		Button buttonOKEndPopupVertical = (Button)findViewById(R.id.banner_button_ok_vertical);
		if(buttonOKEndPopupVertical != null) {
			buttonOKEndPopupVertical.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushCloseBanner();
				}
			});
		}

		Button buttonCancelEndPopupHorizontal = (Button)findViewById(R.id.banner_button_cancel_horizontal);
		if(buttonCancelEndPopupHorizontal != null) {
			buttonCancelEndPopupHorizontal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(GPPromotion.bannerList.size() > 0) {
						GPPromotion.bannerList.get(0).bannerName = "end_cancel";
					}
					
					pushCloseBanner();
				}
			});
		}


		Button buttonOKEndPopupHorizontal = (Button)findViewById(R.id.banner_button_ok_horizontal);
		if(buttonOKEndPopupHorizontal != null) {
			buttonOKEndPopupHorizontal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushCloseBanner();
				}
			});
		}

		//set today on and off button event
		CheckBox checkToday = (CheckBox)findViewById(R.id.checkbox_today_basic);
		if(checkToday != null) {
			// The checkbox and its label appear only when the showToday extra is true.
			checkToday.setVisibility( (showToday) ? View.VISIBLE : View.INVISIBLE );
			checkToday.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushToday();
				}
			});
		}

		CheckBox checkToday2 = (CheckBox)findViewById(R.id.checkbox_today_full);
		if(checkToday2 != null) {
			checkToday2.setVisibility( (showToday) ? View.VISIBLE : View.INVISIBLE );
			checkToday2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushToday();
				}
			});
		}

		TextView textToday = (TextView)findViewById(R.id.text_today_basic);
		if(textToday != null) {
			textToday.setVisibility( (showToday) ? View.VISIBLE : View.INVISIBLE );
			textToday.setText(R.string.notice_duration);
		}

		TextView textToday2 = (TextView)findViewById(R.id.text_today_full);
		if(textToday2 != null) {
			textToday2.setVisibility( (showToday) ? View.VISIBLE : View.INVISIBLE );
			textToday2.setText(R.string.notice_duration);
		}
	}

	/**
	 * 웹뷰를 초기화 한다.
	 */
	protected void loadWebview() {
		// Each type group has its own WebView in activity_banner; a type matching no branch leaves
		// webviewMain null and nothing is loaded.
		if((bannerType == GPConfig.EBannerType.EBannerTypeSlideVerticalTop) ||
		   (bannerType == GPConfig.EBannerType.EBannerTypeSlideHorizontalTop)) {
			webviewMain = (WebView)findViewById(R.id.webview_slide_top);
		}
		else if((bannerType == GPConfig.EBannerType.EBannerTypeSlideVerticalBottom) ||
		        (bannerType == GPConfig.EBannerType.EBannerTypeSlideHorizontalBottom)) {
			webviewMain = (WebView)findViewById(R.id.webview_slide_bottom);
		}


		else if((bannerType == GPConfig.EBannerType.EBannerTypeBigVerticalCenter) ||
		        (bannerType == GPConfig.EBannerType.EBannerTypeBigHorizontalCenter) ||
				(bannerType == GPConfig.EBannerType.EBannerTypeWebVerticalCenter) ||
				(bannerType == GPConfig.EBannerType.EBannerTypeWebHorizontalCenter)) {
			webviewMain = (WebView)findViewById(R.id.webview_big_basic);
		}
		else if((bannerType == GPConfig.EBannerType.EBannerTypeBigVerticalCenterFull) ||
		        (bannerType == GPConfig.EBannerType.EBannerTypeBigHorizontalCenterFull) ||
				(bannerType == GPConfig.EBannerType.EBannerTypeWebVerticalCenterFull) ||
				(bannerType == GPConfig.EBannerType.EBannerTypeWebHorizontalCenterFull)) {
			webviewMain = (WebView)findViewById(R.id.webview_big_full);
		}
		else if(bannerType == GPConfig.EBannerType.EBannerTypeEndingVerticalCenter) {
			webviewMain = (WebView)findViewById(R.id.webview_ending_vertical);
		}
		else if(bannerType == GPConfig.EBannerType.EBannerTypeEndingHorizontalCenter) {
			webviewMain = (WebView)findViewById(R.id.webview_ending_horizontal);
		}
		else if(bannerType == GPConfig.EBannerType.EBannerTypeBigCenterLarge) {
			webviewMain = (WebView)findViewById(R.id.webview_big_event);
		}


		if(webviewMain != null) {
			//Start setting webview
			if((bannerURL.length() > 0) &&
			   ((bannerURL.contains("http")) ||
			    (bannerURL.contains("https")))) {
				// onCreate already runs on the UI thread, so this block runs at once, before the
				// chrome client below is set.
				runOnUiThread(new Runnable() {
					@SuppressLint({"NewApi", "JavascriptInterface"})
					public void run() {
						// Registers the bridge as window.Android for the page; JavaScript must
						// stay enabled for close(), web() and deep() to be reachable.
						webviewMain.setVisibility(View.VISIBLE);
						webviewMain.setBackgroundColor(Color.WHITE);
						webviewMain.addJavascriptInterface(new AndroidWebviewBridge(), "Android");

						//set up webview scale
						webviewMain.setInitialScale(1);

						//set webview settings
						webviewMain.getSettings().setDomStorageEnabled(true);
						webviewMain.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						webviewMain.getSettings().setJavaScriptEnabled(true);
						webviewMain.getSettings().setUseWideViewPort(true);

						//set webview loadURL
						webviewMain.loadUrl(bannerURL);

						// Web types are shown as soon as loading starts instead of waiting for the
						// page to finish.
						if((bannerType == GPConfig.EBannerType.EBannerTypeWebVerticalCenter) ||
						   (bannerType == GPConfig.EBannerType.EBannerTypeWebHorizontalCenter) ||
						   (bannerType == GPConfig.EBannerType.EBannerTypeWebVerticalCenterFull) ||
						   (bannerType == GPConfig.EBannerType.EBannerTypeWebHorizontalCenterFull)) {
							showBanner(bannerType);
						}

						webviewMain.setWebViewClient(new WebViewClient() {
							public void onPageStarted(WebView view, String url) {

							}

							public void onPageFinished(WebView view, String url) {
								// Every other type waits for the page to finish, then shows after
								// 10 ms for webview-type banners or 300 ms otherwise. showBanner
								// checks isShowBanner, so a repeated finish callback does not show
								// the banner twice.
								if((bannerType != GPConfig.EBannerType.EBannerTypeWebVerticalCenter) &&
									   (bannerType != GPConfig.EBannerType.EBannerTypeWebHorizontalCenter) &&
								       (bannerType != GPConfig.EBannerType.EBannerTypeWebVerticalCenterFull) &&
								       (bannerType != GPConfig.EBannerType.EBannerTypeWebHorizontalCenterFull)) {
									//if is webviewType
									if(isWebviewType) {
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											public void run() {
												showBanner(bannerType);
											}
										}, 10);
									}
									else {
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											public void run() {
												showBanner(bannerType);
											}
										}, 300);
									}
									
									GPLog.pushLog("url : " + url);
								}
							}

							public void onReceivedSslError(final WebView webView, final SslErrorHandler handler, SslError error) {
								// Any certificate error cancels the load; onPageFinished may still
								// fire afterwards and show the banner with an error page.
								handler.cancel();
								GPLog.pushLog("[onReceivedSslError] error " + error);
							}
						});
					}
				});

				//add webview chrome client
				webviewMain.setWebChromeClient(new WebChromeClient() {
					// Page console output goes to GPLog and then to the default handling.
					@Override
					public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
						GPLog.pushLog("consoleMessage : " + consoleMessage.message());
						return super.onConsoleMessage(consoleMessage);
					}

					@Override
					public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
						GPLog.pushLog("[onJsAlert] view : " + view + " url : " + url + " message : " + message + " result : " + result);
						// Confirming and returning true dismisses every JavaScript alert without
						// any dialog, so a page cannot block on alert().
						result.confirm();
						return true;
					}
				});
			}
		}
	}

	/**
	 * 배너를 종료 처리한다.
	 */
	public void pushClose() {
		GPLog.pushLog("[BannerActivity] pushClose");
		//restore old context
		RALVATIX.setContext(mContextOld);

		// Webview-type banners finish without notifying the main listener and without changing the
		// exit transition.
		if(isWebviewType) {
			RALVATIX.isShowActivity = false;
			finish();
		}
		else {
			//send process Action finish
			if(GPPromotion.bannerList.size() == 1) {
				// The finish callback fires only when exactly one banner is left in the list,
				// reporting its name ("end", "end_cancel" or the original).
				RALVATIX.getMainListener().didFinishedBanner(GPPromotion.bannerList.get(0).bannerName);
			}

			RALVATIX.isShowActivity = false;
			finish();
			// Zero-length transitions make the activity disappear without the default close
			// animation.
			overridePendingTransition(0,0);
		}
	}
	
	/**
	 * 배너의 강제 종료 처리를 한다.
	 */
	private void pushCloseBanner() {
		// Skipped while the banner is still animating in or already closing; this guard stops
		// duplicate closes from the close buttons, back key and auto-close timer.
		if((isShowBanner) &&
		   (!isAnimating)) {
			GPLog.pushLog("[BannerActivity] pushCloseBanner : " + bannerType);
			//type에 따라 애니메이션 처리를 한다.
			if((bannerType == GPConfig.EBannerType.EBannerTypeSlideVerticalTop) ||
			   (bannerType == GPConfig.EBannerType.EBannerTypeSlideHorizontalTop)) {
				if(layoutSlideTop != null) {
					layoutSlideTop.setVisibility(View.VISIBLE);
		
					// Slides the strip up by its own height, for example 0 to -120 px for a 120 px
					// strip; fill-after keeps it off screen until finish.
					TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -layoutSlideTop.getHeight());
					animate.setDuration(durationBannerAni);
					animate.setFillAfter(true);

					layoutSlideTop.startAnimation(animate);
				}
		
			}
			else if((bannerType == GPConfig.EBannerType.EBannerTypeSlideVerticalBottom) ||
			        (bannerType == GPConfig.EBannerType.EBannerTypeSlideHorizontalBottom)) {
				if(layoutSlideBottom != null) {
					layoutSlideBottom.setVisibility(View.VISIBLE);
		
					TranslateAnimation animate = new TranslateAnimation(0, 0, 0, layoutSlideBottom.getHeight());
					animate.setDuration(durationBannerAni);
					animate.setFillAfter(true);
		
					layoutSlideBottom.startAnimation(animate);
				}
		
			}

			// Set before the delayed finish so no other close or show path starts during the 300
			// ms exit.
			isAnimating = true;
			isShowBanner = false;

			// Waits one animation length so the slide-out finishes, then finishes the activity and
			// moves the queue on to the next banner.
			Handler handlerFinish = new Handler();
			handlerFinish.postDelayed(new Runnable() {
				public void run() {
					pushClose();
					if(buttonBannerClose != null) {
						buttonBannerClose.setVisibility(View.INVISIBLE);
					}
					showNextBanner();
				}
			}, durationBannerAni);

			if(isTodayOn) {
				// The key is banner_ followed by the banner ID, such as banner_42, and the stored
				// value is GPUtil's current-date string.
				String key = String.format("banner_%s", bannerID);
				if(key.length() > 0) {
					GPUtil.setCacheDataString(key, GPUtil.getCurrentDate());
				}
			}
		}
	}

	/**
	 * 더 이상 보지 않음 처리를 진행한다.
	 */
	private void pushToday() {
		// Checking the box closes the banner straight away; unchecking only clears the flag.
		isTodayOn = !isTodayOn;
		if(isTodayOn) {
			pushCloseBanner();
		}
	}

	/**
	 * 배너의 터치처리를 진행한다.
	 */
	private void pushTouchBanner() {
		// Passes null as the extra argument; the platform API decides what the link touch does.
		GPPlatformAPI.sendBannerAction(GPConfig.EBannerActionType.EBannerActionTypeLinkTouch, bannerID, null);
	}

	/**
	 * 배너를 노출한다.
	 *
	 * @param type 1, 3 : slidetop, 2, 4 : slidebottom, 5 이상 : web
	 */
	private void showBanner(int type) {
		GPLog.pushLog("[showBanner] type : " + type);
		
		// Runs only from an idle, hidden state, so a second call from onPageFinished or the
		// web-type path does nothing.
		if((!isAnimating) &&
		   (!isShowBanner)) {
			//initialize all banner
			initAllBanners();
			// The stored type is replaced by the argument, and later close and next-banner logic
			// uses it.
			bannerType = type;
	
			if((type == GPConfig.EBannerType.EBannerTypeSlideVerticalTop) ||
			   (type == GPConfig.EBannerType.EBannerTypeSlideHorizontalTop)) {
				showBannerSlide(true);
			}
			else if((type == GPConfig.EBannerType.EBannerTypeSlideVerticalBottom) ||
			        (type == GPConfig.EBannerType.EBannerTypeSlideHorizontalBottom)) {
				showBannerSlide(false);
			}
			else if(type >= 5) {
				// Values of 5 or more go to showBannerWeb, which shows only the layouts its
				// branches list; any other value shows nothing.
				showBannerWeb(type);
			}
	
			// Both flags go up together: closing is blocked until the 600 ms timer below clears
			// isAnimating.
			isAnimating = true;
			isShowBanner = true;
	
			Handler handler = new Handler();
			// After twice the animation length (600 ms) input is re-enabled and the generic close
			// button appears, except on the event banner.
			handler.postDelayed(new Runnable() {
				public void run() {
					isAnimating = false;
					// The event banner keeps the generic close button hidden (see initControls).
					if(buttonBannerClose != null && bannerType != GPConfig.EBannerType.EBannerTypeBigCenterLarge) {
						buttonBannerClose.setVisibility(View.VISIBLE);
					}
				}
			}, durationBannerAni*2);
			
			// Auto-close delay is 600 ms plus whole seconds of showTime: the cast happens before
			// multiplying, so 2.5 becomes 2000 ms and the total is 2600 ms.
			if(showTime > 0) {
				Handler handlerEnd = new Handler();
				handlerEnd.postDelayed(new Runnable() {
					public void run() {
						isAnimating = false;
						// The close is skipped while the user is away on a link opened by web();
						// onResume handles that case.
						if(!isTouchedBanner) {
							pushCloseBanner();
						}
					}
				}, durationBannerAni*2 + (long)showTime*1000);
			}
		}
	}

	/**
	 * 모든 배너를 초기화 한다.
	 */
	private void initAllBanners() {
		// Removes a fill-after slide animation left from an earlier show, so a later show starts
		// from the layout's real position.
		if((bannerType == GPConfig.EBannerType.EBannerTypeSlideVerticalTop) ||
		   (bannerType == GPConfig.EBannerType.EBannerTypeSlideHorizontalTop)) {
			if(layoutSlideTop != null) {
				layoutSlideTop.clearAnimation();
			}
		}
		else if((bannerType == GPConfig.EBannerType.EBannerTypeSlideVerticalBottom) ||
		        (bannerType == GPConfig.EBannerType.EBannerTypeSlideHorizontalBottom)) {
			if(layoutSlideBottom != null) {
				layoutSlideBottom.clearAnimation();
			}
		}

		// Every layout and the close button are hidden here; showBanner then makes only the one
		// matching layout visible.
		if(layoutSlideTop != null) {
			layoutSlideTop.setVisibility(View.INVISIBLE);
		}

		if(layoutSlideBottom != null) {
			layoutSlideBottom.setVisibility(View.INVISIBLE);
		}

		if(layoutBigBasic != null) {
			layoutBigBasic.setVisibility(View.INVISIBLE);
		}

		if(layoutBigFull != null) {
			layoutBigFull.setVisibility(View.INVISIBLE);
		}

		if(layoutEndingVertical != null) {
			layoutEndingVertical.setVisibility(View.INVISIBLE);
		}

		if(layoutEndingHorizontal != null) {
			layoutEndingHorizontal.setVisibility(View.INVISIBLE);
		}

		if(layoutEvent != null) {
			layoutEvent.setVisibility(View.INVISIBLE);
		}
		
		if(buttonBannerClose != null) {
			buttonBannerClose.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * SlideTop배너를 활성화 한다.
	 * @param isTop true : slidetop, false 아니라면 slide bottom
	 */
	private void showBannerSlide(boolean isTop) {
		GPLog.pushLog("[showBannerSlide] isTop : " + isTop);

		if(isTop) {
			if(layoutSlideTop != null) {
				layoutSlideTop.setVisibility(View.VISIBLE);
	
				// Starts one strip height above its final place and slides down to 0 over
				// durationBannerAni; the bottom variant mirrors this from below.
				TranslateAnimation animate = new TranslateAnimation(0, 0, -layoutSlideTop.getHeight(), 0);
				animate.setDuration(durationBannerAni);
				animate.setFillAfter(true);
				layoutSlideTop.startAnimation(animate);
			}	
		}
		else {
			if(layoutSlideBottom != null) {
				layoutSlideBottom.setVisibility(View.VISIBLE);
	
				TranslateAnimation animate = new TranslateAnimation(0, 0, layoutSlideBottom.getHeight(), 0);
				animate.setDuration(durationBannerAni);
				animate.setFillAfter(true);
				layoutSlideBottom.startAnimation(animate);
			}
		}
	}

	/**
	 * Web 타입의 배너를 활성화 한다.
	 * @param type 노출할 배너의 타입
	 */
	private void showBannerWeb(int type) {
		GPLog.pushLog("[showBannerWeb] type : " + type);
		
		if((type == GPConfig.EBannerType.EBannerTypeBigVerticalCenter) ||
		   (type == GPConfig.EBannerType.EBannerTypeBigHorizontalCenter) ||
		   (type == GPConfig.EBannerType.EBannerTypeWebVerticalCenter) ||
		   (type == GPConfig.EBannerType.EBannerTypeWebHorizontalCenter)) {
			if(layoutBigBasic != null) {
				layoutBigBasic.setVisibility(View.VISIBLE);
			}
		}
		else if((type == GPConfig.EBannerType.EBannerTypeBigVerticalCenterFull) ||
		        (type == GPConfig.EBannerType.EBannerTypeBigHorizontalCenterFull) ||
		        (type == GPConfig.EBannerType.EBannerTypeWebVerticalCenterFull) ||
		        (type == GPConfig.EBannerType.EBannerTypeWebHorizontalCenterFull)) {
			if(layoutBigFull != null) {
				layoutBigFull.setVisibility(View.VISIBLE);
			}
		}
		else if(type == GPConfig.EBannerType.EBannerTypeEndingVerticalCenter) {
			if(layoutEndingVertical != null) {
				layoutEndingVertical.setVisibility(View.VISIBLE);
			}
		}
		else if(type == GPConfig.EBannerType.EBannerTypeEndingHorizontalCenter) {
			if(layoutEndingHorizontal != null) {
				layoutEndingHorizontal.setVisibility(View.VISIBLE);
			}
		}
		else if(type == GPConfig.EBannerType.EBannerTypeBigCenterLarge) {
			// The event banner is the only type that shows its own close button together with its
			// layout.
			Button buttonEventClose = (Button) findViewById(R.id.banner_event_close);
			if(buttonEventClose != null) {
				buttonEventClose.setVisibility(View.VISIBLE);
			}
			if(layoutEvent != null) {
				layoutEvent.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 다음 배너를 보여준다.
	 */
	private void showNextBanner() {
		if(GPPromotion.bannerList.size() > 0) {
			// The head of the shared list is the banner just closed, so it is removed before
			// GPPromotion is asked to show the next, passing the closing banner's type.
			GPPromotion.bannerList.remove(0);
			GPPromotion.showBannerPopup(bannerType);
		}
	}

	/**
	 * 내부 브릿지 인터페이스
	 */
	private class AndroidWebviewBridge {
		/**
		 * Methods run on a WebView background thread, so each one posts its work to the UI thread
		 * before touching views or activity state.
		 */
		@JavascriptInterface
		public void close() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GPLog.pushLog("close");
					pushClose();
				}
			});
		}

		@JavascriptInterface
		public void web(final String url) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GPLog.pushLog("web - url : " + url);
					if((url != null) &&
					   ((url.contains("http://")) ||
						(url.contains("https://")))) {
						Context context = RALVATIX.getContext();
						if(context != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							context.startActivity(intent);

							// Marks the touch so the return to this activity keeps the banner up
							// instead of closing it.
							isTouchedBanner = true;
						}
					}
				}
			});
		}

		@JavascriptInterface
		public void deep(final String url) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GPLog.pushLog("deep - url : " + url);
					RALVATIX.getMainListener().didReceivedBannerLink(url);
					// The link goes to the main listener, and the banner closes afterwards except
					// for the event banner, which stays open.
					if(bannerType != GPConfig.EBannerType.EBannerTypeBigCenterLarge) {
						pushClose();
					}
				}
			});
		}
	}

	/**
	 * WEB 배너와의 커뮤니케이션
	 * @param message 전달할 메세지
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public void sendMessageForBanner(final String message) {
		// Does nothing when no WebView was chosen for this banner type.
		if(webviewMain != null) {
			webviewMain.post(new Runnable() {
				@Override
				public void run() {
					//escape the message so it stays inside the single-quoted JS string
					String safeMessage = (message == null) ? null : message.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
					// The message is escaped before being placed inside a single-quoted JavaScript
					// string: backslashes are doubled first, so the escapes added afterwards are
					// not doubled again, and it's becomes it\'s. A null message is formatted as
					// the text null. The result is logged.
					webviewMain.evaluateJavascript(String.format("window.mobileinterface.$emit('custom-message-to-dashboard', '%s')", safeMessage), new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							GPLog.pushLog("evaluateJavascript - result : " + s);
						}
					});
				}
			});
		}
	}
}
