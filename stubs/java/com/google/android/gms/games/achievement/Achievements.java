package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play Games' Achievements (Games.Achievements): unlocks are kept in memory per
 * player; the board is an Intent to start (see Games).
 */
public interface Achievements {
	Intent getAchievementsIntent(GoogleApiClient apiClient);

	void unlock(GoogleApiClient apiClient, String id);
}
