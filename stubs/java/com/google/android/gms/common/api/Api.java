package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Api: the token of one API (here only Games.API) that a
 * GoogleApiClient is built with. It carries only its name.
 */
public final class Api<O extends Api.ApiOptions> {
	private final String mName;

	public Api(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}

	public interface ApiOptions {
		public interface NotRequiredOptions extends ApiOptions {
		}
	}
}
