package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' GoogleSignInOptions: what a sign-in asks for. The default asks for
 * the user's id and basic profile; requestEmail adds the email address.
 */
public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

	final boolean mEmailRequested;

	private GoogleSignInOptions(boolean emailRequested) {
		mEmailRequested = emailRequested;
	}

	public static final class Builder {
		private boolean mEmailRequested;

		public Builder(GoogleSignInOptions googleSignInOptions) {
			mEmailRequested = googleSignInOptions.mEmailRequested;
		}

		public Builder requestEmail() {
			mEmailRequested = true;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(mEmailRequested);
		}
	}
}
