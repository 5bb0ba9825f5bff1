package com.google.android.gms.games;

/**
 * Stand-in for Play Games' Player: the signed-in player, made by Games.Players from the device's
 * Google account (see Games).
 */
public interface Player {
	String getPlayerId();

	String getName();

	String getIconImageUrl();
}
