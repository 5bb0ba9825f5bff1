/*
 * Wraps Google Play Games sign-in and its achievement and leaderboard services on top of
 * BaseGameActivity. Nearly all state is static (availability, player ID and info, the gpgsOnly
 * mode and one pending listener), so every instance and the static finishSignIn share it. login
 * starts a full sign-in, while loginForGameServices connects only for game services and reports
 * through mListener. In full mode finishSignIn copies the player's ID, name and picture into the
 * shared GPUser and calls GPPlatformAPI.login; the achievement and leaderboard methods first
 * connect if needed and then call themselves again.
 */
package com.ralvatix.authentication;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.util.BaseGameActivity;
import com.ralvatix.core.GPConfig;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.gamsservices.GPPlayServices;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;

@SuppressWarnings("deprecation")
public class GPGooglePlay extends BaseGameActivity {
	/**
	 * Must be set before finishSignIn runs with gpgsOnly false, because its name and icon are read
	 * there without a null check.
	 */
	public static Player playerInfo;

	private static boolean gpgAvailable = false;
	public static boolean isStopLogin = false;
	/**
	 * Chooses what finishSignIn does; the last connect to run decides it.
	 */
	public static boolean gpgsOnly = false;
	/**
	 * A non-empty value makes login skip connecting; initGooglePlay resets it when a context is
	 * present.
	 */
	public static String googlePlayerID = "";
	/**
	 * Holds one pending listener; a second loginForGameServices call replaces the first before it
	 * fires.
	 */
	public static RALVATIX.GPCommonListener mListener = null;

	public static boolean getGPGSAvailable() {
		return gpgAvailable;
	}

	public static void setGPGSAvailable(boolean available) {
		gpgAvailable = available;
	}

	public GPGooglePlay() {
		initGooglePlay();
	}

	private void initGooglePlay() {
		GPLog.pushLog("[GPGooglePlay] initGooglePlay");
		Context context =  RALVATIX.getContext();
		// Without a context the check is skipped and the earlier static state, including the
		// player ID, stays as it was.
		if (context != null) {
			googlePlayerID = "";
			playerInfo = null;
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( context );
			if( resultCode == ConnectionResult.SUCCESS )
			{
				gpgAvailable = true;
				GPLog.pushLog("[GPGooglePlay] initGooglePlay - resultCode = ConnectionResult.SUCCESS" );
			}
			else
			{
				gpgAvailable = false;
				// The cast needs the context to be an Activity.
				GooglePlayServicesUtil.getErrorDialog( resultCode, (Activity) context, 2 ).show();
				GPLog.pushLog("[GPGooglePlay] initGooglePlay - resultCode : " + resultCode);
			}
		}
	}

	public void login() {
		
		gpgsOnly = false;
		
		if(googlePlayerID.length() > 0) {
			GPLog.pushLog("[login] already logined.");
			finishSignIn();
		}
		else {
			// connect on the main thread
			Handler mHandler = new Handler(Looper.getMainLooper());
			// Even a zero delay defers the connect to a later turn of the main looper, so it runs
			// after login returns.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Set again when the task runs, because another posted task may have changed
					// the shared flag in between.
					gpgsOnly = false;
					connectGPGS();
					isStopLogin = false;
					GPLog.pushLog("[GPGooglePlay] login");
				}
			}, 0);
		}
	}
	
	/**
	 * didFailed of this listener is never called from this class.
	 */
	public void loginForGameServices(final RALVATIX.GPCommonListener listener) {
		mListener = listener;

		// connect on the main thread
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				gpgsOnly = true;
				connectGPGS();
				isStopLogin = false;
				GPLog.pushLog("[GPGooglePlay] loginForGameServices");
			}
		}, 0);
	}

	

	public void logout() {		
		disconnetGPGS();
		GPLog.pushLog("[GPGooglePlay] logout");

		final GPUser user = RALVATIX.getUser();
		if (user != null) {
			// Empties the user token and resets the stored platform type under the same cache key
			// the login paths write.
			user.updateToken("");
			RALVATIX.setPlatformType(GPConfig.EPlatformType.EPlatformTypeNone);
			GPUtil.setCacheDataInt("platformtype", GPConfig.EPlatformType.EPlatformTypeNone);
			GPLog.pushLog("[clearToken] clear all user token.");
		}
	}

	public boolean isConectedGPGS() {
		return isSignedIn();
	}

	protected void connectGPGS() {
		createHelper();
		GPLog.pushLog("[GPGooglePlay] connectGPGS");
	}

	protected void disconnetGPGS() {
		signOut();
		// finishSignIn sets this flag back to true.
		GPPlayServices.isLogined = false;
		GPLog.pushLog("[GPGooglePlay] disconnetGPGS");
	}

	
	public static void finishSignIn() {	
		GPPlayServices.isLogined = true;
	
		// Game-services mode only sets the flag and notifies the listener; the user profile is
		// left alone.
		if(gpgsOnly) {
			if(mListener != null) {
				mListener.didSuccessed();
			}
		}
		else {
			GPLog.pushLog("[login] google play is logined - googlePlayerID : " + googlePlayerID + " googlePlayerName : " + playerInfo.getName());
			
			final GPUser user = RALVATIX.getUser();
			if (user != null) {
				// Google Play logins set provider "4"; GPFacebook uses "3".
				user.provider = "4";
				user.email = ""; // don't remove !!!
				user.uid = googlePlayerID;
				user.name = playerInfo.getName();
				user.pictureURL = playerInfo.getIconImageUrl();
				
				 // change user platform type
				RALVATIX.setPlatformType(RALVATIX.LOGIN_GOOGLEPLAY);
				GPUtil.setCacheDataInt("platformtype", RALVATIX.getPlatformType());
				
				GPPlatformAPI.login(new RALVATIX.GPCommonListener(){
					@Override
					public void didSuccessed() {
						GPLog.pushLog("[finishSignIn] profile : " + user.toString());
					}
	
					@Override
					public void didFailed() {
						// A failed platform login wipes the profile filled just above.
						user.clearUserProfile();
					}
				});
			}
		}
	}

	public void openAchievementUI(final Activity activity) {
		if(activity == null) {
			GPLog.pushLog("[openAchievementUI] activity is null");
		}
		else if (isConectedGPGS() == false) {
			// On success the method calls itself, and the second call opens the UI once the
			// connection reports signed in; a failure is ignored.
			loginForGameServices(new RALVATIX.GPCommonListener() {
				@Override
				public void didSuccessed() {
					openAchievementUI(activity);
				}

				@Override
				public void didFailed() {
					
				}
			});
			GPLog.pushLog("[GPGooglePlay] openAchievementUI - mGoogleApiClient is not connected.");
		} else {
			GPLog.pushLog("openAchievementUI");
			// Without a client the request is dropped without a log.
			if(getGoogleApiClient() != null)
				activity.startActivityForResult(Games.Achievements.getAchievementsIntent(getGoogleApiClient()), 0);
		}
	}

	public void openLeaderboarUI(final Activity activity) {
		if(activity == null) {
			GPLog.pushLog("[openLeaderboarUI] activity is null");
		}
		else if (isConectedGPGS() == false) {
			loginForGameServices(new RALVATIX.GPCommonListener() {
				@Override
				public void didSuccessed() {
					openLeaderboarUI(activity);
				}

				@Override
				public void didFailed() {
					
				}
			});
			GPLog.pushLog("[GPGooglePlay] openLeaderboarUI - mGoogleApiClient is not connected.");
		} else {
			GPLog.pushLog("openLeaderboarUI");
			if(getGoogleApiClient() != null)
				activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getGoogleApiClient()), 0);
		}
	}

	public void submitScoreToLeaderboard(
			final String id, final long score) {
		// Same pattern as openAchievementUI: connect first, then resubmit the same id and score.
		if (isConectedGPGS() == false) {
			loginForGameServices(new RALVATIX.GPCommonListener() {
				@Override
				public void didSuccessed() {
					submitScoreToLeaderboard(id, score);
				}

				@Override
				public void didFailed() {
					
				}
			});
			GPLog.pushLog("[GPGooglePlay] submitScoreToLeaderboard - mGoogleApiClient is not connected.");
		} else {
			GPLog.pushLog("submitScoreToLeaderboard - id : " + id
					+ " score : " + score);
			// The submit result is not checked.
			if(getGoogleApiClient() != null)
				Games.Leaderboards.submitScore(getGoogleApiClient(), id, score);
		}
	}

	public void unlockAchievement(final String id) {
		// Connects first if needed, then retries the unlock with the same id.
		if (isConectedGPGS() == false) {
			 loginForGameServices(new RALVATIX.GPCommonListener() {
				@Override
				public void didSuccessed() {
					unlockAchievement(id);
				}

				@Override
				public void didFailed() {
					
				}
			});
			GPLog.pushLog("[GPGooglePlay] unlockAchievement - mGoogleApiClient is not connected.");
		} else {
			GPLog.pushLog("unlockAchievement - id : " + id);
			if(getGoogleApiClient() != null)
				Games.Achievements.unlock(getGoogleApiClient(), id);
		}
	}
}
