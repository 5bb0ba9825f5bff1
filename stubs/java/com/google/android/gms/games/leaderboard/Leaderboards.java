package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play Games' Leaderboards (Games.Leaderboards): scores are kept in memory per
 * player; the board is an Intent to start (see Games).
 */
public interface Leaderboards {
	Intent getAllLeaderboardsIntent(GoogleApiClient apiClient);

	void submitScore(GoogleApiClient apiClient, String leaderboardId, long score);
}
