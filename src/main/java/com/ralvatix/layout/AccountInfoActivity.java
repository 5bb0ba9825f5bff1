/*
 * Full-screen account panel that shows the current platform name and user key and offers buttons
 * to open the link screen, log out, or query link status. The running instance stores itself in
 * the static mContext and its controls in static fields, so the static updateControls and
 * showAlert can be called from outside. updateControls must therefore run only after onCreate has
 * filled those fields. RALVATIX.isShowAccountInfoActivity is set while the panel is open and
 * cleared in finishActivity. showAlertLinkAccount builds the dialog that lets the user choose
 * between the previously logged-in account and the new one after a link check.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralvatix.R;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

public class AccountInfoActivity extends Activity {

	// TAG
	private static String TAG = "AccountInfoActivity";
	
	// 메인 컨텍스트
	public static Context mContext = null;

	// 컨트롤
	private static Button buttonAccount = null;
	/**
	 * These are static so updateControls can reach them; they point at the views of the latest
	 * instance.
	 */
	private static Button buttonLogout = null;
	private static TextView textStatus = null;
	private static TextView textUID = null;
	private static TextView textPlatformUID = null;

	// This is the entry point of Activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 메인 컨텍스트 설정
		mContext	= this;
		
		GPLog.pushLog("[AccountInfoActivity] onCreate - mContext : " + mContext);
		
		// The panel is now open, so the pending-open flag is cleared while the shown flag is set.
		RALVATIX.isShowAccountInfoActivity	= true;
		RALVATIX.isCallAccountInfoActivity	= false;
		
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Set Screen Content
		setContentView(R.layout.activity_accountinfo);
		
		// Activity 초기화(init Activity)
		initActivity();

		// 컨트롤 업데이트
		updateControls();		
		
	}
	
	/**
	 * Back goes through finishActivity so that the shown flag is cleared as well.
	 */
	@Override
	public void onBackPressed() {
		
		// 팝업 닫기
		finishActivity();
		
	}

	// Activity 초기화(init Activity)
	protected void initActivity() {
		
		// Each listener is attached only when its view exists in the layout; the status text views
		// are looked up last and kept in the static fields.
		GPLog.pushLog("[AccountInfoActivity] initActivity");

		// Close 버튼
		Button buttonClose = (Button) findViewById(R.id.button_close);
		if (buttonClose != null) {
			
			buttonClose.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					GPLog.pushLog("[buttonClose] Close");
					
					finishActivity();
					
				}
				
			});
			
		}

		// Account 버튼
		buttonAccount = (Button) findViewById(R.id.button_account);
		if (buttonAccount != null) {
			
			buttonAccount.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// Opens the link screen and then finishes this one, so the two panels are not
					// stacked.
					Intent intent = new Intent(mContext, AccountLinkActivity.class);
					mContext.startActivity(intent);
					
					GPLog.pushLog("[buttonAccount] Account Link");
					
					finishActivity();
					
				}
				
			});
			
		}

		// Logout 버튼
		buttonLogout = (Button) findViewById(R.id.button_logout);
		if (buttonLogout != null) {
			
			buttonLogout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {

					GPLog.pushLog("[buttonLogout] Logout");
					
					// Logout
					RALVATIX.Logout();
					
				}
				
			});
			
		}
		
		// 계정 연동 상태 버튼
		TextView buttonAccountLinkStatus = (TextView) findViewById(R.id.textview_account_link_status);
		if (buttonAccountLinkStatus != null) {
			
			buttonAccountLinkStatus.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {

					RALVATIX.GetAccountLinkStatus();
					
					GPLog.pushLog("[buttonAccountLinkStatus] Account Link Status");

				}
				
			});
			
		}		
		
		// TextView
		textStatus = (TextView) findViewById(R.id.status);
		textUID = (TextView) findViewById(R.id.uid);
		textPlatformUID = (TextView) findViewById(R.id.platformuid);
		
	}
	
	// 컨트롤 업데이트
	public static void updateControls() {
		
		// Dereferences the static controls without null checks, so it needs initActivity to have
		// run first. The account button is always shown and logout always hidden. The texts change
		// only when a user exists, and the platform UID line is emptied.
		buttonAccount.setVisibility(View.VISIBLE);
		
		buttonLogout.setVisibility(View.INVISIBLE);
		
		GPUser user = RALVATIX.getUser();
		if (null != user) {
			
			textStatus.setText(String.format("인증 상태 : %s", RALVATIX.getPlatformName()));
			textUID.setText(String.format("User Key : %s", user.platformUID));
			textPlatformUID.setText(String.format(""));
	
		}
		
	}
	
	// Alert 보여주기
	public static void showAlert(String message) {
		
		// Does nothing until an instance has been created.
		if (null != mContext) {
			
			GPLog.pushLog("[AccountInfoActivity] showAlert - message : " + message);
			
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			
			TextView textview = new TextView(mContext);
			
			// The view gets at least 3 lines, and one more than the message's count once that
			// reaches 3: a count of 4 gives 5 lines, while a count of 2 stays at 3.
			int lines	= 3;
			
			if (GPUtil.getLines(message) >= lines) {
				
				lines = GPUtil.getLines(message) + 1;
				
			}
			
			textview.setLines(lines);
			textview.setText(message);
			textview.setGravity(Gravity.CENTER);
			
			alert.setView(textview);
			alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
					
				}
				
			});
			alert.show();
			
		}

	}
	
	// Activity 종료
	public void finishActivity() {
		
		// Clears the shown flag before finishing, so RALVATIX no longer treats the panel as open.
		GPLog.pushLog("[AccountInfoActivity] finishActivity");
		
		RALVATIX.isShowAccountInfoActivity	= false;
		
		// 팝업 닫기
		finish();
		
	}


	// 중복 로그인 시 사용자 확인
	public static void showAlertLinkAccount() {

		// new Handler() binds to the calling thread's looper, so the caller needs a looper. The
		// dialog is built 300 ms later against RALVATIX.getContext().
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(RALVATIX.getContext());
				
				String message	= "";

				GPUser user = RALVATIX.getUser();
				if (null != user) {

					GPLog.pushLog("didFinishedLoginForLink - user.isLinked : " + user.isLinked);

					// For an already linked account, the positive button logs in with the new
					// platform and the negative one with the old. Each button is labelled
					// name(UID) from the values cached by excuteLoginEvent, so a name N with UID
					// 123 reads "N(123)".
					if (user.isLinked) {
						
						message	= String.format("기존 연동 이력이 있는 계정입니다. \n아래에서 로그인을 하시고자 하는 계정을 선택하십시요.");

						RALVATIX.curPlatformName	= RALVATIX.getPlatformName(user.provider);

						String cachedButtonName	= "";
						String platformButtonName	= "";

						cachedButtonName = String.format("%s(%s)", RALVATIX.oldPlatformName, user.cachedPlatformUID);
						platformButtonName = String.format("%s(%s)", RALVATIX.curPlatformName, user.platformUID);

						TextView textview = new TextView(mContext);
						textview.setLines(6);
						textview.setText(message);
						textview.setGravity(Gravity.CENTER);
						
						alert.setView(textview);						
						alert.setPositiveButton(platformButtonName, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								RALVATIX.Login(RALVATIX.getPlatformType(RALVATIX.curPlatformName));
								
								dialog.dismiss();
								
							}
						});
						alert.setNegativeButton(cachedButtonName, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								RALVATIX.Login(RALVATIX.getPlatformType(RALVATIX.oldPlatformName));
								
								dialog.dismiss();
								
							}
						});
						alert.show();						
						
					} else {
						
						message	= String.format("기존 연동 이력이 없습니다. 계속 연동을 진행하시겠습니까?");

						TextView textview = new TextView(RALVATIX.getContext());
						textview.setLines(6);
						textview.setText(message);
						textview.setGravity(Gravity.CENTER);
						
						alert.setView(textview);						
						// The positive button is labelled "no": it logs back in with the old
						// platform, restores the previous login and reopens this panel with the
						// shown flag set. The negative button, labelled "yes", continues linking
						// with the current platform type.
						alert.setPositiveButton("아니오", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								RALVATIX.Login(RALVATIX.getPlatformType(RALVATIX.oldPlatformName));
								
								dialog.dismiss();

								// 연동 중단
								RALVATIX.RestoreLogin();
								
								// 플랫폼 연동 팝업 보여주기
								RALVATIX.isShowAccountInfoActivity	= true;
								RALVATIX.isCallAccountInfoActivity	= false;
								
								Intent intent = new Intent(mContext, AccountInfoActivity.class);

								intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
								
								mContext.startActivity(intent);
								
							}
						});
						alert.setNegativeButton("예", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

				                GPLog.pushLog("[AccountInfoActivity] RALVATIX.getPlatformType() : " + RALVATIX.getPlatformType());
				                
	    						// 중복 로그인 팝업에서 신규 계정으로 로그인한 경우 처리
	    						RALVATIX.LoginForLink(RALVATIX.getPlatformType(), false);
	    						
	    						dialog.dismiss();
	    						
							}
						});
						alert.show();						
						
					}
					
				}

			}
		}, 300);
		
	}

}
