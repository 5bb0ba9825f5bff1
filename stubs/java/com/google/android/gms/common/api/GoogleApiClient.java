// Stand-in, not the real code: the class comment below says what it stands in for.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.GoogleAccountClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' GoogleApiClient. Connecting signs in the device's Google account
 * (see GoogleAccountClient, which build() returns): the result comes later on the main looper,
 * like the real client's, as ConnectionCallbacks.onConnected or, with no Google account on the
 * device, OnConnectionFailedListener.onConnectionFailed with ConnectionResult.SIGN_IN_REQUIRED.
 */
public abstract class GoogleApiClient {
	public abstract void connect();

	public abstract void disconnect();

	public abstract boolean isConnected();

	public abstract boolean isConnecting();

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context mContext;
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();
		private final List<Api<?>> mApis = new ArrayList<Api<?>>();

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			mCallbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
			mApis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			if (mApis.isEmpty())
				throw new IllegalStateException("must call addApi() to add at least one API");
			return new GoogleAccountClient(mContext, mCallbacks, mFailedListeners);
		}
	}
}
