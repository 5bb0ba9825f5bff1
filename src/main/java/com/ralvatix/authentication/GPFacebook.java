/*
 * Signs a user in through the Facebook SDK and turns the access token it returns into a platform
 * login. Building an instance starts the SDK if it is not running, registers login callbacks on a
 * new CallbackManager and creates one token tracker shared by all instances. When login, a login
 * result or the tracker yields a token, it is cached in mAccessTokenFB and passed to updateToken.
 * The login paths then call getMyProfile, which fetches the Graph profile into the shared GPUser,
 * records the platform type and calls GPPlatformAPI.login.
 */
package com.ralvatix.authentication;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ralvatix.core.GPConfig;
import com.ralvatix.core.GPNetwork;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;

import java.util.Arrays;

import org.apache.http.HttpResponse;

public class GPFacebook extends GPSocialObject {

	/**
	 * Static, and replaced each time an instance is built, so only callbacks registered against
	 * the newest manager receive login results.
	 */
	public static CallbackManager callbackManager;
	/**
	 * Read by getMyProfile; set by the constructor, a login result and the tracker, and cleared by
	 * logout.
	 */
	private static AccessToken mAccessTokenFB = null;
	private static AccessTokenTracker mAccessTokenTracker = null;
	private Context mContext = RALVATIX.getContext();
	
    public GPFacebook() {
        GPLog.pushLog("[GPFacebook] mContext : " + mContext);
        initFacebook();
	}

	private void initFacebook() {
		
		// The SDK has to be running before CallbackManager and LoginManager are used below.
		if(FacebookSdk.isInitialized() == false)
		{
			FacebookSdk.sdkInitialize(mContext);
			GPLog.pushLog("[initFacebook] FacebookSdk.isInitialized is false.");
		}
		
		callbackManager = CallbackManager.Factory.create();
		
		GPLog.pushLog("[initFacebook] start to init facebook.");
		
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
            	GPLog.pushLog("[login] facebook is logined : " + loginResult.toString());

				AccessToken accesstoken = loginResult.getAccessToken();
            	// A null token is only logged; no failure reaches the main listener, so the caller
            	// gets no callback.
            	if(accesstoken == null) {
					GPLog.pushLog("[login] facebook accessToken is null.");
				}
            	else {
            		mAccessTokenFB = accesstoken;
					GPLog.pushLog("[login] facebook accessToken received.");
					updateToken(accesstoken.getToken());
					getMyProfile();
				}
            }

            @Override
            public void onCancel() {
            	GPLog.pushLog("[login] facebook login is canceled.");
                GPPlatformAPI.sendLog("Login", "[login] facebook login is canceled.", null);
                // Cancel is reported with its own code, separate from the error code used in
                // onError.
                RALVATIX.getMainListener().didFailedLogin(GPConfig.EResponseCode.EResponseCodeLoginCanceled);
            }

            @Override
            public void onError(FacebookException exception) {
				GPLog.pushLog("[login] facebook login is failed.(" + exception.toString() + ")");
				
				GPPlatformAPI.sendLog("Login", "[login] facebook login is failed. : " + exception, null);
              	RALVATIX.getMainListener().didFailedLogin(GPConfig.EResponseCode.EResponseCodeLoginFailedFacebook);
            }
        });
		
		// Keeps the cached and uploaded token in step with token changes made by the Facebook SDK.
		// A null new token leaves the cached one as it is. One tracker serves every instance.
		if(mAccessTokenTracker == null) mAccessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				if(currentAccessToken == null) {
					GPLog.pushLog("[onCurrentAccessTokenChanged] currentAccessToken is null.");
				}
				else {
					mAccessTokenFB = currentAccessToken;
					updateToken(currentAccessToken.getToken());
					GPLog.pushLog("[onCurrentAccessTokenChanged] facebook accessToken changed.");
				}
			}
		};
		
        // Seeds the cache with any token the SDK already holds, which may be null, so getMyProfile
        // can work without a new login.
        mAccessTokenFB = AccessToken.getCurrentAccessToken();
	}
	
	
    public void login() {
		if(mContext == null) {
			GPLog.pushLog("[login] context is null.");
		}
		else {
			// A saved token skips the login dialog; it is uploaded again and the profile is
			// fetched again.
			if(AccessToken.getCurrentAccessToken() != null) {
				GPLog.pushLog("[login] already logined.");
				
				String accessToken = AccessToken.getCurrentAccessToken().getToken();
				GPLog.pushLog("[login] facebook accessToken found.");
				
				updateToken(accessToken);
				
				getMyProfile();
			}
			else
				LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList("public_profile"));
		}
    }
	
	public void logout() {
		// Clearing the cache first makes any later getMyProfile report a failed login instead of
		// calling Graph.
		mAccessTokenFB = null;
		LoginManager.getInstance().logOut();
		clearToken();
		GPLog.pushLog("[logout] finished logout");
	}
	
	public void getMyProfile() {
		if(mAccessTokenFB == null) {
			GPLog.pushLog("[getMyProfile] facebook accessToken is null.");
			RALVATIX.getMainListener().didFailedLogin(GPConfig.EResponseCode.EResponseCodeLoginFailedFacebook);
		}
		else {
			GPLog.pushLog("[getMyProfile] start to request my profile." );
			
			String accessToken = mAccessTokenFB.getToken();	
			
			// A system property can replace the Graph host; it must end in a slash because the
			// path is appended directly.
			String hostURL = System.getProperty("ralvatix.graph", "https://graph.facebook.com/");
			
			String path = "me?fields=name,email,birthday,hometown,gender,location,timezone,locale,languages&";
			hostURL += path;
			
			// An empty token sends no request and calls no listener.
			if (accessToken.length() <= 0) {
				GPLog.pushLog("[getMyProfile] AccessToken is null. so can't request my profile.");
			}
			else {
				String url = String.format("%saccess_token=%s", hostURL, accessToken);
				GPNetwork.sendAsyncRequest(url, null, new GPNetwork.GPNetworkListener() {
					@Override
					public void didFinished(HttpResponse response, String result) 
					{
						final GPUser user = RALVATIX.getUser();					
						// Facebook logins set provider "3"; GPGooglePlay sets "4" for its logins.
						user.provider = "3";
						user.email = ""; // don't remove !!!
						user.updateMyProfile(result);
						
						 // change user platform type
						RALVATIX.setPlatformType(RALVATIX.LOGIN_FACEBOOK);
						// GPGooglePlay writes the same cache key, so whichever provider logs in
						// last is stored.
						GPUtil.setCacheDataInt("platformtype", RALVATIX.getPlatformType());
						
						GPPlatformAPI.login(new RALVATIX.GPCommonListener() {
							@Override
							public void didSuccessed() 
							{
							}
							@Override
							public void didFailed() 
							{	
								// A failed platform login wipes the profile just filled; no
								// failed-login callback is sent from here.
								user.clearUserProfile();
							}
						});
					}
					
					@Override
					public void didFailed(String error)
					{
						// A network failure is reported to the main listener as a Facebook login
						// failure.
						RALVATIX.getMainListener().didFailedLogin(GPConfig.EResponseCode.EResponseCodeLoginFailedFacebook);
					}
				});
			}
		}
	}

}
