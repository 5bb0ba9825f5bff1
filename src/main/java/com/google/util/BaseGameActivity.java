package com.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.ralvatix.authentication.GPGooglePlay;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

/**
 * Base of GPGooglePlay: holds the one Play Games client and turns a sign-in's connection into the
 * GPGooglePlay sign-in. Not an Activity despite its name: GPGooglePlay is only made with new
 * (GPManager) and never started, so RALVATIX forwards its start, stop and activity results here.
 */
public class BaseGameActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/** RALVATIX.REQUEST_GPGS: the sign-in screen's result goes to RALVATIX.onActivityResult. */
	private static final int REQUEST_GPGS = 9001;

	private GoogleApiClient mGoogleApiClient = null;
	/** Set by onStopHelper; the next onStartHelper connects only if the stop took a connection down. */
	private boolean mStopped = false;
	private boolean mReconnectOnStart = false;
	/** A sign-in asked for the connection being made: its onConnected finishes that sign-in. */
	private boolean mSignInPending = false;

	public GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	/**
	 * Builds the client once, with the RALVATIX context, and connects it. A client that is already
	 * connected finishes the sign-in again at once, for the mode the caller just set.
	 */
	protected void createHelper() {
		if (mGoogleApiClient == null) {
			Context context = RALVATIX.getContext();
			if (context == null)
				return;
			mGoogleApiClient = new GoogleApiClient.Builder(context)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Games.API)
					.build();
		}
		if (mGoogleApiClient.isConnected()) {
			GPGooglePlay.finishSignIn();
			return;
		}
		mSignInPending = true;
		if (!mGoogleApiClient.isConnecting())
			mGoogleApiClient.connect();
	}

	/** Disconnects and forgets the player, so the next login connects again. */
	public void signOut() {
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
		GPGooglePlay.googlePlayerID = "";
		GPGooglePlay.playerInfo = null;
	}

	/**
	 * Connects again: after onStopHelper only if that stop took a connection down (not after a
	 * sign-out, nor while the sign-in screen is open), finishing a sign-in only if one was still
	 * pending; otherwise always, as a sign-in (the sign-in screen's OK).
	 */
	public void onStartHelper() {
		if (mGoogleApiClient == null)
			return;
		if (mStopped) {
			mStopped = false;
			if (!mReconnectOnStart)
				return;
		} else {
			mSignInPending = true;
		}
		mGoogleApiClient.connect();
	}

	public void onStopHelper() {
		if (mGoogleApiClient == null)
			return;
		mStopped = true;
		mReconnectOnStart = mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting();
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
		GPGooglePlay.playerInfo = player;
		GPGooglePlay.googlePlayerID = player.getPlayerId();
		GPLog.pushLog("[BaseGameActivity] onConnected - googlePlayerID : " + GPGooglePlay.googlePlayerID);
		if (mSignInPending) {
			mSignInPending = false;
			GPGooglePlay.finishSignIn();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		GPLog.pushLog("[BaseGameActivity] onConnectionSuspended - cause : " + cause);
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		GPLog.pushLog("[BaseGameActivity] onConnectionFailed - errorCode : " + result.getErrorCode());
		// Only a sign-in's failure is shown or reported; its screen's OK asks for a new sign-in.
		if (!mSignInPending)
			return;
		mSignInPending = false;
		Context context = RALVATIX.getContext();
		if (result.hasResolution() && context instanceof Activity) {
			try {
				result.startResolutionForResult((Activity) context, REQUEST_GPGS);
				return;
			} catch (IntentSender.SendIntentException e) {
				GPLog.pushLog("[BaseGameActivity] onConnectionFailed - " + e);
			}
		}
		// No sign-in screen to show: the failure ends here, reported as the sign-in screen's
		// failure would be (RALVATIX.onActivityResult).
		if (GPGooglePlay.gpgsOnly) {
			if (GPGooglePlay.mListener != null)
				GPGooglePlay.mListener.didFailed();
		} else {
			RALVATIX.getMainListener().didFailedLogin(result.getErrorCode());
		}
	}
}
