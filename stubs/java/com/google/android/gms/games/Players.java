package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play Games' Players (Games.Players): the player signed in on a connected client.
 */
public interface Players {
	Player getCurrentPlayer(GoogleApiClient apiClient);
}
