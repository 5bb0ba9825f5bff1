// Stand-in, not the real code: the class comment below says what it stands in for.
package com.google.android.gms.common.api.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in plumbing for Play services' GoogleApiClient (no real counterpart): the client that
 * GoogleApiClient.Builder.build() returns. connect() looks, on the main looper, for the first
 * account of type "com.google" in the context's AccountManager (a host adds one with
 * AccountManager.addAccountExplicitly, or under Robolectric with ShadowAccountManager.addAccount).
 * Found: the client is connected as that account and every ConnectionCallbacks.onConnected runs.
 * None: it is disconnected and every OnConnectionFailedListener gets
 * ConnectionResult.SIGN_IN_REQUIRED. disconnect() drops the account and any connect not yet
 * answered. Games reads the account through getAccountName().
 */
public final class GoogleAccountClient extends GoogleApiClient {
	private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
	private static final int DISCONNECTED = 0;
	private static final int CONNECTING = 1;
	private static final int CONNECTED = 2;

	private final Context mContext;
	private final List<ConnectionCallbacks> mCallbacks;
	private final List<OnConnectionFailedListener> mFailedListeners;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mState = DISCONNECTED;
	private String mAccountName = null;
	private Runnable mPending = null;

	public GoogleAccountClient(Context context, List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
		mContext = context;
		mCallbacks = new ArrayList<ConnectionCallbacks>(callbacks);
		mFailedListeners = new ArrayList<OnConnectionFailedListener>(failedListeners);
	}

	@Override
	public void connect() {
		if (mState != DISCONNECTED)
			return;
		mState = CONNECTING;
		mPending = new Runnable() {
			@Override
			public void run() {
				mPending = null;
				Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE_GOOGLE);
				if (accounts != null && accounts.length > 0) {
					mAccountName = accounts[0].name;
					mState = CONNECTED;
					for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks))
						callbacks.onConnected(null);
				} else {
					mState = DISCONNECTED;
					ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
					for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(mFailedListeners))
						listener.onConnectionFailed(result);
				}
			}
		};
		mHandler.post(mPending);
	}

	@Override
	public void disconnect() {
		if (mPending != null) {
			mHandler.removeCallbacks(mPending);
			mPending = null;
		}
		mState = DISCONNECTED;
		mAccountName = null;
	}

	@Override
	public boolean isConnected() {
		return mState == CONNECTED;
	}

	@Override
	public boolean isConnecting() {
		return mState == CONNECTING;
	}

	/** The signed-in account's name while connected, else null. */
	public String getAccountName() {
		return mState == CONNECTED ? mAccountName : null;
	}
}
