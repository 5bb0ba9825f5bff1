package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Api: the token of one API (here only Games.API) that a
 * GoogleApiClient is built with. It carries nothing.
 */
public final class Api<O extends Api.ApiOptions> {
	public interface ApiOptions {
		public interface NotRequiredOptions extends ApiOptions {
		}
	}
}
