/*
 * Shows a full-screen terms-consent screen with two copies of every control: a portrait set (ids
 * ending in _v) and a landscape set (ids ending in _h). Three boolean flags hold the state. Every
 * handler changes the flags and then calls updateControls, which copies them onto both sets, so
 * turning the device shows the same choices. Boxes 1 and 2 are required to agree; box 3 (night
 * push) is optional. While open, the activity stands in as the SDK context. pushAgree is the only
 * exit from its own controls: it saves consent, restores that context, finishes and notifies the
 * listener and the platform.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatix.R;
import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.support.GPSupport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AgreementActivity extends Activity {

	/**
	 * Stays null until the end of onCreate. It is only written back into RALVATIX when pushAgree
	 * succeeds.
	 */
	private Context mContextOld = null;
	/**
	 * updateControls and pushAgree recompute this as isChecked1 && isChecked2, but pushSelectAll
	 * flips it directly. Its current value therefore decides whether the next select-all press
	 * checks every box or clears every box.
	 */
	private boolean isAgreedAll;
	private boolean isChecked1;
	private boolean isChecked2;
	private boolean isChecked3;
	/**
	 * Tap guards for the two terms pages. Each is true for 3 seconds after its page is requested,
	 * so repeated taps in that window start only one CommonWebActivity.
	 */
	private boolean isShowTerms1 = false;
	private boolean isShowTerms2 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView. Android throws if a feature
		// is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_agreement);

		// updateControls reads the flags that initControls has just reset, so it must run second.
		// Otherwise both layouts would not be painted from a known state.
		initControls();
		updateControls();

		// Makes the layout that matches the starting orientation visible. onConfigurationChanged
		// repeats this on every later rotation.
		updateOrientation(getResources().getConfiguration().orientation);

		// The previous SDK context must be read before it is replaced. pushAgree restores it, so
		// RALVATIX.getContext() returns this activity only while the screen is open.
		mContextOld = RALVATIX.getContext();
		RALVATIX.setContext(this);
		RALVATIX.isShowActivity = true;
	}

	/**
	 * Only acts in Unity builds. It turns the current display rotation into a fixed requested
	 * orientation so the screen stays as it is. For example, ROTATION_90 becomes
	 * SCREEN_ORIENTATION_LANDSCAPE, and ROTATION_270 falls into the default branch and becomes
	 * REVERSE_LANDSCAPE. The value read from getRequestedOrientation is overwritten in every
	 * branch.
	 */
	private void lockSceenOrientation() {
		if (RALVATIX.isUnityBuild) {
			int currentOrientation = getRequestedOrientation();
			int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay()
					.getRotation();

			switch (rotation) {
			case Surface.ROTATION_0:
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			}

			setRequestedOrientation(currentOrientation);
		}
	}

	/**
	 * The activity is not recreated on this path, so the flags keep their values. Repainting after
	 * the layout swap makes the newly visible set show them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		updateOrientation(newConfig.orientation);
		updateControls();

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The empty body makes the back key do nothing. From this screen's own controls, only
	 * pushAgree calls finish.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * On API 26 every request is dropped, including the one made by lockSceenOrientation. On all
	 * other levels the request is passed through unchanged.
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Only ignore call to setRequestedOrientation if Android OREO (api
		// level
		// 26).
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			super.setRequestedOrientation(requestedOrientation);
		}
	}

	/**
	 * Each lookup is null-checked, so a layout that lacks one of the twin controls still works.
	 * The labels of items 1 and 2 open their terms pages, while label 3 only gets its text.
	 * Checkbox listeners hand the box's new state to pushCheck1 to pushCheck3.
	 */
	private void initControls() {
		isAgreedAll = false;
		isChecked1 = false;		// 서비스 이용약관
		isChecked2 = false;		// 개인정보 수집 및 이용
		isChecked3 = false;		// 야간 push 수신 동의

		TextView textTitleV = (TextView) findViewById(R.id.text_title_v);
		if (textTitleV != null) {
			textTitleV.setText(R.string.string_game_agreement_title);
		}

		TextView textTitleH = (TextView) findViewById(R.id.text_title_h);
		if (textTitleH != null) {
			textTitleH.setText(R.string.string_game_agreement_title);
		}

		TextView textCheck1V = (TextView) findViewById(R.id.text_check1_v);
		if (textCheck1V != null) {
			textCheck1V.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushText1();
				}
			});
			textCheck1V.setText(R.string.string_agreement_text1);
		}

		TextView textCheck1H = (TextView) findViewById(R.id.text_check1_h);
		if (textCheck1H != null) {
			textCheck1H.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushText1();
				}
			});
			textCheck1H.setText(R.string.string_agreement_text1);
		}

		TextView textCheck2V = (TextView) findViewById(R.id.text_check2_v);
		if (textCheck2V != null) {
			textCheck2V.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushText2();
				}
			});
			textCheck2V.setText(R.string.string_agreement_text2);
		}

		TextView textCheck2H = (TextView) findViewById(R.id.text_check2_h);
		if (textCheck2H != null) {
			textCheck2H.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushText2();
				}
			});
			textCheck2H.setText(R.string.string_agreement_text2);
		}

		TextView textCheck3V = (TextView) findViewById(R.id.text_check3_v);
		if (textCheck3V != null) {
			textCheck3V.setText(R.string.string_agreement_text3);
		}

		TextView textCheck3H = (TextView) findViewById(R.id.text_check3_h);
		if (textCheck3H != null) {
			textCheck3H.setText(R.string.string_agreement_text3);
		}

		// The centre buttons only get a label here; no listener is attached to them.
		Button button = (Button) findViewById(R.id.button_center_v);
		if (button != null) {
			button.setText(R.string.string_select_all);
		}

		button = (Button) findViewById(R.id.button_center_h);
		if (button != null) {
			button.setText(R.string.string_select_all);
		}

		// The agree buttons are labelled here and get their pushAgree listener further down.
		button = (Button) findViewById(R.id.button_agreeall_v);
		if (button != null) {
			button.setText(R.string.string_agreement);
		}

		button = (Button) findViewById(R.id.button_agreeall_h);
		if (button != null) {
			button.setText(R.string.string_agreement);
		}

		CheckBox checkbox = (CheckBox) findViewById(R.id.checkbox_agreement1_v);
		if (checkbox != null) {
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view != null) {
						// OnClickListener fires after the CheckBox has toggled itself, so
						// isChecked() returns the state the user just chose.
						boolean isChecked = ((CheckBox) view).isChecked();
						pushCheck1(isChecked);
					}
				}
			});
		}

		checkbox = (CheckBox) findViewById(R.id.checkbox_agreement2_v);
		if (checkbox != null) {
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view != null) {
						boolean isChecked = ((CheckBox) view).isChecked();
						pushCheck2(isChecked);
					}
				}
			});
		}

		checkbox = (CheckBox) findViewById(R.id.checkbox_agreement3_v);
		if (checkbox != null) {
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view != null) {
						boolean isChecked = ((CheckBox) view).isChecked();
						pushCheck3(isChecked);
					}
				}
			});
		}

		checkbox = (CheckBox) findViewById(R.id.checkbox_agreement1_h);
		if (checkbox != null) {
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view != null) {
						boolean isChecked = ((CheckBox) view).isChecked();
						pushCheck1(isChecked);
					}
				}
			});
		}

		checkbox = (CheckBox) findViewById(R.id.checkbox_agreement2_h);
		if (checkbox != null) {
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view != null) {
						boolean isChecked = ((CheckBox) view).isChecked();
						pushCheck2(isChecked);
					}
				}
			});
		}

		checkbox = (CheckBox) findViewById(R.id.checkbox_agreement3_h);
		if (checkbox != null) {
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view != null) {
						boolean isChecked = ((CheckBox) view).isChecked();
						pushCheck3(isChecked);
					}
				}
			});
		}

		// These buttons are a second way to open the same terms pages as the item 1 and 2 labels.
		button = (Button) findViewById(R.id.button_check1_v);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushText1();
				}
			});
		}

		button = (Button) findViewById(R.id.button_check2_v);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushText2();
				}
			});
		}

		button = (Button) findViewById(R.id.button_check1_h);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushText1();
				}
			});
		}

		button = (Button) findViewById(R.id.button_check2_h);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushText2();
				}
			});
		}

		// Both layouts share the select-all and agree handlers, so the result does not depend on
		// which orientation the tap came from.
		button = (Button) findViewById(R.id.button_selectall_v);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushSelectAll();
				}
			});
		}

		button = (Button) findViewById(R.id.button_agreeall_v);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushAgree();
				}
			});
		}

		button = (Button) findViewById(R.id.button_selectall_h);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushSelectAll();
				}
			});
		}

		button = (Button) findViewById(R.id.button_agreeall_h);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushAgree();
				}
			});
		}
	}

	/**
	 * Calls setChecked with the stored flags. setChecked does not trigger OnClickListener, so this
	 * repaint cannot loop back into pushCheck1 to pushCheck3. Each label turns white when its box
	 * is checked and grey (166,171,189) when it is not.
	 */
	private void updateControls() {
		CheckBox checkbox = (CheckBox) findViewById(R.id.checkbox_agreement1_v);
		if (checkbox != null) {
			checkbox.setChecked(isChecked1);
		}

		checkbox = (CheckBox) findViewById(R.id.checkbox_agreement1_h);
		if (checkbox != null) {
			checkbox.setChecked(isChecked1);
		}

		checkbox = (CheckBox) findViewById(R.id.checkbox_agreement2_v);
		if (checkbox != null) {
			checkbox.setChecked(isChecked2);
		}

		checkbox = (CheckBox) findViewById(R.id.checkbox_agreement2_h);
		if (checkbox != null) {
			checkbox.setChecked(isChecked2);
		}

		checkbox = (CheckBox) findViewById(R.id.checkbox_agreement3_v);
		if (checkbox != null) {
			checkbox.setChecked(isChecked3);
		}

		checkbox = (CheckBox) findViewById(R.id.checkbox_agreement3_h);
		if (checkbox != null) {
			checkbox.setChecked(isChecked3);
		}

		if (isChecked1) {
			TextView text = (TextView) findViewById(R.id.text_check1_v);
			if (text != null) {
				text.setTextColor(Color.rgb(255, 255, 255));
			}
			text = (TextView) findViewById(R.id.text_check1_h);
			if (text != null) {
				text.setTextColor(Color.rgb(255, 255, 255));
			}
		} else {
			TextView text = (TextView) findViewById(R.id.text_check1_v);
			if (text != null) {
				text.setTextColor(Color.rgb(166, 171, 189));
			}
			text = (TextView) findViewById(R.id.text_check1_h);
			if (text != null) {
				text.setTextColor(Color.rgb(166, 171, 189));
			}
		}

		if (isChecked2) {
			TextView text = (TextView) findViewById(R.id.text_check2_v);
			if (text != null) {
				text.setTextColor(Color.rgb(255, 255, 255));
			}
			text = (TextView) findViewById(R.id.text_check2_h);
			if (text != null) {
				text.setTextColor(Color.rgb(255, 255, 255));
			}
		} else {
			TextView text = (TextView) findViewById(R.id.text_check2_v);
			if (text != null) {
				text.setTextColor(Color.rgb(166, 171, 189));
			}
			text = (TextView) findViewById(R.id.text_check2_h);
			if (text != null) {
				text.setTextColor(Color.rgb(166, 171, 189));
			}
		}

		if (isChecked3) {
			TextView text = (TextView) findViewById(R.id.text_check3_v);
			if (text != null) {
				text.setTextColor(Color.rgb(255, 255, 255));
			}
			text = (TextView) findViewById(R.id.text_check3_h);
			if (text != null) {
				text.setTextColor(Color.rgb(255, 255, 255));
			}
		} else {
			TextView text = (TextView) findViewById(R.id.text_check3_v);
			if (text != null) {
				text.setTextColor(Color.rgb(166, 171, 189));
			}
			text = (TextView) findViewById(R.id.text_check3_h);
			if (text != null) {
				text.setTextColor(Color.rgb(166, 171, 189));
			}
		}

		// Only boxes 1 and 2 decide the agree button's look. For example, 1=true, 2=true, 3=false
		// gives the orange background (255,132,58). The grey button still accepts taps, but
		// pushAgree re-tests the same condition.
		isAgreedAll = isChecked1 && isChecked2;
		if (isAgreedAll) {
			Button button = (Button) findViewById(R.id.button_agreeall_v);
			if (button != null) {
				button.setTextColor(Color.rgb(255, 255, 255));
				button.setBackgroundColor(Color.rgb(255, 132, 58));
			}
			button = (Button) findViewById(R.id.button_agreeall_h);
			if (button != null) {
				button.setTextColor(Color.rgb(255, 255, 255));
				button.setBackgroundColor(Color.rgb(255, 132, 58));
			}
		} else {
			Button button = (Button) findViewById(R.id.button_agreeall_v);
			if (button != null) {
				button.setTextColor(Color.rgb(30, 35, 53));
				button.setBackgroundColor(Color.rgb(153, 158, 176));
			}
			button = (Button) findViewById(R.id.button_agreeall_h);
			if (button != null) {
				button.setTextColor(Color.rgb(30, 35, 53));
				button.setBackgroundColor(Color.rgb(153, 158, 176));
			}
		}
	}

	/**
	 * Landscape shows the _h set and hides the _v set; portrait does the reverse. Any other value,
	 * such as ORIENTATION_UNDEFINED, leaves both visibilities as they were.
	 */
	private void updateOrientation(int orientation) {
		RelativeLayout layoutV = (RelativeLayout) findViewById(R.id.layout_agreement_v);
		RelativeLayout layoutH = (RelativeLayout) findViewById(R.id.layout_agreement_h);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (layoutV != null) {
				layoutV.setVisibility(View.INVISIBLE);
			}
			if (layoutH != null) {
				layoutH.setVisibility(View.VISIBLE);
			}
		} else {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (layoutV != null) {
					layoutV.setVisibility(View.VISIBLE);
				}
				if (layoutH != null) {
					layoutH.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * pushCheck1, pushCheck3 and pushSelectAll each make the test below, so
	 * didAgreedTermsAndNightPush can be called several times in one session. It is called every
	 * time one of them leaves boxes 1 and 3 both checked.
	 */
	private void pushCheck1(boolean isChecked) {
		isChecked1 = isChecked;
		updateControls();

		// 이용약관과 야간 push 수신이 모두 체크되면 리스너에 알림
		if (isChecked1 && isChecked3) {
			RALVATIX.getMainListener().didAgreedTermsAndNightPush();
		}
	}

	/**
	 * Box 2 plays no part in the night-push notification; it only feeds isAgreedAll through
	 * updateControls.
	 */
	private void pushCheck2(boolean isChecked) {
		isChecked2 = isChecked;
		updateControls();
	}

	private void pushCheck3(boolean isChecked) {
		isChecked3 = isChecked;
		updateControls();

		// 이용약관과 야간 push 수신이 모두 체크되면 리스너에 알림
		if (isChecked1 && isChecked3) {
			RALVATIX.getMainListener().didAgreedTermsAndNightPush();
		}
	}

	/**
	 * Uses the SDK context, which onCreate set to this activity. Handler() binds to the looper of
	 * the calling thread, which is the UI thread when this runs from a click. If the device is
	 * null, nothing opens, but the guard still stays set for 3 seconds. The URL is passed as the
	 * "url" extra, which CommonWebActivity.initControls reads.
	 */
	private void pushText1() {
		Context context = RALVATIX.getContext();
		if (context == null) {
			return;
		}
		if (isShowTerms1) return;
		isShowTerms1 = true;

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Allow opening the terms page again after 3s
				isShowTerms1 = false;
			}
		}, 3000);
		Intent intent = new Intent(context, CommonWebActivity.class);
		GPDevice device = RALVATIX.getDevice();
		if (device != null) {
			RALVATIX.getPlatformBaseUrl();
			intent.putExtra("url", GPSupport.termUrl1);
			context.startActivity(intent);
			GPPlatformAPI.sendLog("Agreements", "pushText1 - url : " + GPSupport.termUrl1, null);
		}
	}

	/**
	 * Works the same way as pushText1, but uses isShowTerms2 and GPSupport.termUrl2.
	 */
	private void pushText2() {
		Context context = RALVATIX.getContext();
		if (context == null) {
			return;
		}
		if (isShowTerms2) return;
		isShowTerms2 = true;

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Allow opening the terms page again after 3s
				isShowTerms2 = false;
			}
		}, 3000);

		Intent intent = new Intent(context, CommonWebActivity.class);
		GPDevice device = RALVATIX.getDevice();
		if (device != null) {
			RALVATIX.getPlatformBaseUrl();
			intent.putExtra("url", GPSupport.termUrl2);
			context.startActivity(intent);
			GPPlatformAPI.sendLog("Agreements", "pushText2 - url : " + GPSupport.termUrl2, null);
		}
	}

	/**
	 * Copies the toggled value into all three boxes. For example, with only box 1 checked,
	 * isAgreedAll is false, so one press checks all three and a second press clears all three.
	 * With boxes 1 and 2 checked, isAgreedAll is already true, so a press clears everything.
	 */
	private void pushSelectAll() {
		isAgreedAll = !isAgreedAll;
		isChecked1 = isAgreedAll;
		isChecked2 = isAgreedAll;
		isChecked3 = isAgreedAll;
		updateControls();

		// 이용약관과 야간 push 수신이 모두 체크되면 리스너에 알림
		if (isChecked1 && isChecked3) {
			RALVATIX.getMainListener().didAgreedTermsAndNightPush();
		}
	}

	/**
	 * Does nothing unless boxes 1 and 2 are checked. The old context is restored before finish, so
	 * the later alert and toast get RALVATIX.getContext() from the previous context, not from this
	 * finishing activity. didAgreedTerms is called before GPSupport.isAgreedNightPush is assigned,
	 * so the listener still sees the earlier value.
	 */
	private void pushAgree() {
		isAgreedAll = isChecked1 && isChecked2;

		if (isAgreedAll) {

			GPLog.pushLog("pushAgree - isAgreedNightPush : " + isChecked3);
			GPPlatformAPI.sendLog("Agreements", "pushAgree - isAgreedNightPush : " + isChecked3, null);
			
			RALVATIX.setContext(mContextOld);
			// Stores "1" under "agreeterms" in the GPUtil cache.
			GPUtil.setCacheDataString("agreeterms", "1");
			finish();

			RALVATIX.getMainListener().didAgreedTerms();

			GPSupport.isAgreedNightPush = isChecked3;
			if (isChecked1 && isChecked3) {
				// The alert is shown only when both boxes 1 and 3 are checked and
				// RALVATIX.pushAlertMessage is non-empty.
				if (RALVATIX.pushAlertMessage.length() > 0) {
					GPUtil.showAlert(RALVATIX.pushAlertMessage);
				}
			}

			// The server response is received and ignored.
			GPPlatformAPI.agreeTerms(isChecked3, new RALVATIX.GPCommonResopnseListener() {
				@Override
				public void didReceivedResponse(String response) {
				}
			});

			RALVATIX.isShowAgreemnet = false;

			// The toast text carries today's date as year-month-day. msg stays empty when night
			// push was not accepted, and that empty text is still passed to showToast.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
			Date currentTime = new Date();
			String dTime = formatter.format(currentTime);
			String msg = "";
			if (isChecked3) {
				msg = String.format("[예시스튜디오] %s 야간 시간 PUSH 알림(광고성 정보 포함) 수신을 동의하셨습니다.", dTime);
			}
			GPUtil.showToast(RALVATIX.getContext(), msg);
		}
	}

	/**
	 * Sizes a centred TextView to GPUtil.getLines(message) + 1 lines and shows it in a dialog. The
	 * confirm button's empty listener relies on AlertDialog's default dismiss on button press.
	 */
	private void showAlert(String message) {
		AlertDialog.Builder alert	= new AlertDialog.Builder(this);

		TextView txtMsg	= new TextView(this);
		txtMsg.setLines(GPUtil.getLines(message) + 1);
		txtMsg.setText(message);
		txtMsg.setGravity(Gravity.CENTER);

		alert.setView(txtMsg);

		alert.setPositiveButton(R.string.string_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alert.show();
	}
}
