/*
 * Routes login and logout to a provider chosen by an integer platform type, keeps that type in the
 * "platformtype" cache entry, and turns the platform server's login response into callbacks on
 * RALVATIX's main listener. login resolves the type, starts game-services login, and hands off to
 * the matching provider or to the guest flow. excuteLoginEvent then reports the server's answer to
 * the main listener. logout reads the cached type and clears it before anything else, then asks
 * the platform server to log out before signing the provider out. The remaining methods forward
 * banner and support calls, or store push-consent flags on the current user and show a dated
 * toast.
 */
package com.ralvatix.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.ralvatix.authentication.GPFacebook;
import com.ralvatix.authentication.GPGooglePlay;
import com.ralvatix.authentication.GPGooglePlus;
import com.ralvatix.core.GPConfig;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.gamsservices.GPGameServices;
import com.ralvatix.promotion.GPPromotion;
import com.ralvatix.support.GPSupport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GPManager {
	public static String TAG = "GPManager";
	
	/**
	 * One shared Google Play instance is used for login and for both logout paths, so logout acts
	 * on the object that logged in; the other providers are created fresh on each call.
	 */
	private static GPGooglePlay mPlay = new GPGooglePlay();

	public static GPGooglePlay getGooglePlay() {
		return mPlay;
	}

	/**
	 * Returns the type actually used, or -1 when the network is down or auto-login finds no cached
	 * type; -1 means no provider login was started. For example, EPlatformTypeAuto with a cached
	 * "platformtype" of LOGIN_GUEST resolves to LOGIN_GUEST and starts a guest login.
	 */
	public static int login(int type) {
		
		// 네트워크 연결 상태 확인
		int nState = GPUtil.checkNetworkStatus(RALVATIX.getContext());
		if (nState == GPUtil.NETWORK_NOT_CONNECTED) {
			
			GPLog.pushLog("[login] Network is not connected.");
			
			// 네트워크 연결이 되지 않을 경우 실패 콜백 처리
			Handler mHandler = new Handler(Looper.getMainLooper());
	        // The failure is posted to the main looper instead of being called directly, so the
	        // listener runs on the UI thread; when login itself runs on the main thread, the
	        // callback fires only after -1 has been returned.
	        mHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	
	    			RALVATIX.getMainListener().didFailedLogin(GPConfig.EResponseCode.EResponseCodeNetworkError);
	    			
	            }
	        }, 0);	        
	        
	        return -1;
	        
		}
		
		int cachedPlatformType	= GPUtil.getCacheDataInt("platformtype");
		
		// 10000 : 마지막으로 로그인한 플랫폼으로 로그인
		if (type == GPConfig.EPlatformType.EPlatformTypeAuto) {

			// Auto falls back to -1 when the cache holds -1, and -1 skips game services and every
			// provider branch below.
			type	= -1;
			
			if ( (cachedPlatformType != -1) && (cachedPlatformType != -1)) {
				
				type	= cachedPlatformType;
				
			}		
			
		}
		
		GPLog.pushLog("[login] type : " + type);
		GPPlatformAPI.sendLog("Login", "[excuteLogin] type : " + type, null);
		
		// Game-services login starts for any resolved type, even one that matches none of the
		// provider branches.
		if (type != -1) {
			
			// 게임 서비스 로그인
			GPGameServices.login();
			
		}
		
		if (type == RALVATIX.LOGIN_FACEBOOK) {
			
			// Facebook 로그인
			GPFacebook facebook = new GPFacebook();
			facebook.login();
			
		} else if (type == RALVATIX.LOGIN_GOOGLEPLAY) {
			
			// Google Play 로그인
			mPlay.login();
			// Exposes the shared instance through RALVATIX.mGooglePlay.
			RALVATIX.mGooglePlay	= mPlay;
			
		} else if (type == RALVATIX.LOGIN_GOOGLEPLUS) {
			
			// Google Plus 로그인
			GPGooglePlus plus = new GPGooglePlus();
			plus.login();
			
		} else if (type == RALVATIX.LOGIN_GUEST) {

			// 게스트 로그인
			loginGuest();
			
		}
		
		return type;
		
	}
	
	/**
	 * Wipes the profile and sets provider "1" before calling the server. The platform type is set
	 * and cached only on success. A failed guest login clears the profile again and leaves the
	 * previous cached type in place. Nothing happens when there is no user.
	 */
	private static void loginGuest() {
		
		final GPUser user	= RALVATIX.getUser();
		if (null != user) {
			
			user.clearUserProfile();
			user.provider	= "1";
	        
			// 게스트 계정 로그인
			GPPlatformAPI.login(new RALVATIX.GPCommonListener() {
				@Override
				public void didSuccessed() {
					
					// 로그인 성공 시 플랫폼 타입 설정
		            RALVATIX.setPlatformType(RALVATIX.LOGIN_GUEST);
		            
		            // 임시 저장
					GPUtil.setCacheDataInt("platformtype", RALVATIX.getPlatformType());
					
				}
				@Override
				public void didFailed() {
					
					// 로그인 실패가 되었을 때 데이터 삭제
		            user.clearUserProfile();
		            
				}
			});			
			
		}
		
	}
	
	/**
	 * Always returns true; the outcome goes through listeners. The cache is reset to
	 * EPlatformTypeNone before branching, so a later call no longer sees the old provider. Each
	 * provider is signed out only after the server confirms logout, and guest logout only notifies
	 * the server. A type matching no branch reports didFailedLogout at once.
	 */
	public static boolean logout() {

		int cachedPlatformType	= GPUtil.getCacheDataInt("platformtype");
		int type				= -1;
		
		if (cachedPlatformType != -1) {
			
			type	= cachedPlatformType;
			
		}		

		GPLog.pushLog("[logout] type : " + type);
		GPPlatformAPI.sendLog("Login", "[logout] type : " + type, null);
		
		// 캐시 지우기
		GPUtil.setCacheDataInt("platformtype", GPConfig.EPlatformType.EPlatformTypeNone);

		if (type == RALVATIX.LOGIN_FACEBOOK) {
			
			// Facebook 로그아웃
			GPPlatformAPI.logout(new RALVATIX.GPCommonListener() {
				@Override
				public void didSuccessed() {
					
					GPFacebook facebook = new GPFacebook();
					facebook.logout();
					
				}
				@Override
				public void didFailed() {
					
				}
			});
			
		} else if (type == RALVATIX.LOGIN_GOOGLEPLAY) {
			
			// Google Play 로그아웃
			GPPlatformAPI.logout(new RALVATIX.GPCommonListener() {
				@Override
				public void didSuccessed() {
					
					mPlay.logout();
					
				}
				@Override
				public void didFailed() {
					
				}
			});
			
		} else if (type == RALVATIX.LOGIN_GOOGLEPLUS) {
			
			// Google Plus 로그아웃
			GPPlatformAPI.logout(new RALVATIX.GPCommonListener() {
				@Override
				public void didSuccessed() {
					
					GPGooglePlus plus = new GPGooglePlus();
					plus.logout();
					
				}
				@Override
				public void didFailed() {
					
				}
			});
			
		} else if (type == RALVATIX.LOGIN_GUEST) {
			
			// 게스트 계정 로그아웃
			GPPlatformAPI.logout(new RALVATIX.GPCommonListener() {
				@Override
				public void didSuccessed() {

				}
				@Override
				public void didFailed() {
					
				}
			});
			
		} else {

			RALVATIX.getMainListener().didFailedLogout();
			
		}
				
		return true;
		
	}
	
	/**
	 * Uses the same cache read and reset as logout, but signs out of the provider directly,
	 * without contacting the platform server or calling any listener. Guest and unmatched types do
	 * nothing.
	 */
	public static boolean logoutForSocical() {

		int cachedPlatformType	= GPUtil.getCacheDataInt("platformtype");
		int type				= -1;
		
		if (cachedPlatformType != -1) {
			
			type	= cachedPlatformType;
			
		}		
		
		GPLog.pushLog("[logoutForSocical] type : " + type);
		
		// 캐시 지우기
		GPUtil.setCacheDataInt("platformtype", GPConfig.EPlatformType.EPlatformTypeNone);

		if (type == RALVATIX.LOGIN_FACEBOOK) {
			
			// Facebook 로그아웃
			GPFacebook facebook = new GPFacebook();
			facebook.logout();
			
		} else if (type == RALVATIX.LOGIN_GOOGLEPLAY) {
			
			// Google Play 로그아웃
			mPlay.logout();
			
		} else if (type == RALVATIX.LOGIN_GOOGLEPLUS) {
			
			// Google Plus 로그아웃
			GPGooglePlus plus = new GPGooglePlus();
			plus.logout();
			
		}
				
		return true;
		
	}	
	
	/**
	 * When RALVATIX.isCheckLinked is set, the response body is not parsed; isLinked is derived
	 * only from whether platformUID is empty, and then didFinishedLoginForLink fires. Otherwise
	 * the JSON "code" chooses between didFinishedLogin and didFailedLogin(code).
	 */
	public static void excuteLoginEvent(String response) {
		
		// 에러 케이스 처리
		if (response.length() <= 0) {

			RALVATIX.getMainListener().didFailedLogin(GPConfig.EResponseCode.EResponseCodeResponseError);
			
		} else {
			
			GPLog.pushLog("[excuteLoginEvent] isCheckLinked : " + RALVATIX.isCheckLinked);
			if (RALVATIX.isCheckLinked) {
				
				GPUser user = RALVATIX.getUser();
				if (null != user) {
					
					if (user.platformUID.length() <= 0) {
						
						user.isLinked	= false;
						
					} else {
						
						user.isLinked	= true;
						
					}
					
				}
				
				RALVATIX.getMainListener().didFinishedLoginForLink();
				
			} else {
				try {
					JSONObject json = new JSONObject(response);
					if (json != null) {
						// A missing or non-integer "code" throws JSONException, reported as
						// didFailedLogin(-1002) like an empty response.
						int code	= json.getInt("code");
						GPLog.pushLog("[excuteLoginEvent] code : " + code);
						
						if (code == GPConfig.EResponseCode.EResponseCodeResponseOK) {
							
							GPUser user = RALVATIX.getUser();
							if (null != user) {
								
								// The current UID, provider and platform name are kept as the
								// previous account. AccountInfoActivity.showAlertLinkAccount later
								// offers them as the old-account choice.
								user.cachedPlatformUID	= user.platformUID;
								user.cachedProvider		= user.provider;								
								RALVATIX.oldPlatformName	= RALVATIX.getPlatformName(user.cachedProvider);
								
								GPLog.pushLog("[excuteLoginEvent] cachedPlatformUID : " + user.cachedPlatformUID);
								
							}
							
							RALVATIX.getMainListener().didFinishedLogin();
							
						} else {
							
							RALVATIX.getMainListener().didFailedLogin(code);
							
							GPLog.pushLog("[excuteLoginEvent] failed login : " + json.getInt("code"));
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					RALVATIX.getMainListener().didFailedLogin(GPConfig.EResponseCode.EResponseCodeResponseError);
				}
				
			}
			
		}		
		
	}

	/**
	 * Banner and support calls pass their arguments unchanged to GPPromotion and GPSupport.
	 */
	public static void showBanner(String placement) {
		
		GPPromotion.showBanner(placement);
		
	}
	
	public static void closeBanner() {
		
		GPPromotion.closeBanner();
		
	}
	
	public static void sendMessageForBanner(String placement) {
		
		GPPromotion.sendMessageForBanner(placement);
		
	}	
	
	public static void showSupportView() {
		
		GPSupport.showSupportView();
		
	}
	
	public static void showAgreementView() {
		
		GPSupport.showAgreementView();
		
	}
	
	public static void agreePushNotification(final boolean isAgree) {
		
		GPUser user = RALVATIX.getUser();
		if (null != user) {
			
			// The flag is set before the request, so it stays set whatever the server answers. The
			// toast is shown for any response; its wording depends only on isAgree, and it is
			// dated today as yyyy-MM-dd in the Korean locale. Nothing happens without a user.
			user.isAgreedPush	= isAgree;
			GPPlatformAPI.agreeAllPushNotification(new RALVATIX.GPCommonResopnseListener() {
				
				@Override
				public void didReceivedResponse(String response) {
					
			        SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd", Locale.KOREA );
			        Date currentTime = new Date ( );
			        String date = formatter.format ( currentTime );
			        
			        String message	= "";
			        
			        if (isAgree) {
			        	
			        	message	= String.format("[예시스튜디오] %s PUSH 알림(광고성 정보 포함) 수신을 동의하셨습니다.", date);
			        	
			        } else {
			        	
			        	message	= String.format("[예시스튜디오] %s PUSH 알림(광고성 정보 포함) 수신을 철회하셨습니다.", date);
			        	
			        }
			        
			        GPUtil.showToast(RALVATIX.getContext(), message);
					
				}
			});
			
		}
		
	}
	
	public static void agreeNightPushNotification(final boolean isAgree) {
		
		GPUser user = RALVATIX.getUser();
		if (null != user) {
			
			// Stores the night-time flag but sends the same agreeAllPushNotification request as
			// agreePushNotification; only the toast wording refers to night-time notifications.
			user.isAgreedNightPush	= isAgree;
			GPPlatformAPI.agreeAllPushNotification(new RALVATIX.GPCommonResopnseListener() {
				
				@Override
				public void didReceivedResponse(String response) {
					
			        SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd", Locale.KOREA );
			        Date currentTime = new Date ( );
			        String date = formatter.format ( currentTime );
			        
			        String message	= "";
			        
			        if (isAgree) {
			        	
			        	message	= String.format("[예시스튜디오] %s 야간 시간 PUSH 알림(광고성 정보 포함) 수신을 동의하셨습니다.", date);
			        	
			        } else {
			        	
			        	message	= String.format("[예시스튜디오] %s 야간 시간 PUSH 알림(광고성 정보 포함) 수신을 철회하셨습니다.", date);
			        	
			        }
			        
			        GPUtil.showToast(RALVATIX.getContext(), message);
					
				}
			});
			
		}
		
	}	
		
}
