// Stand-in, not the real code: the class comment below says what it stands in for.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.GoogleAccountClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for Play Games' Games. Every call needs a connected GoogleApiClient (else
 * IllegalStateException, as the real API does) whose signed-in Google account is the player:
 *   player id:   "g" and 20 digits taken from the SHA-256 of the account name, so one account
 *                always has the same id and two accounts differ;
 *   name:        the account name up to its "@" (all of it when it has none);
 *   icon URL:    none (null).
 * Achievements and leaderboards live in memory for the process, per player id:
 *   Achievements.unlock adds the id to the player's unlocked set;
 *   Leaderboards.submitScore keeps the player's highest score per leaderboard id.
 * The boards are plain intents for the caller to start:
 *   getAchievementsIntent:    action "com.google.android.gms.games.SHOW_ACHIEVEMENTS",
 *                             extras "player_id" (String) and "unlocked" (String[], sorted);
 *   getAllLeaderboardsIntent: action "com.google.android.gms.games.SHOW_LEADERBOARDS",
 *                             extras "player_id" (String) and "scores" (Bundle: leaderboard id
 *                             to the best score, long).
 */
public final class Games {
	private static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	private static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
	private static final String EXTRA_PLAYER_ID = "player_id";

	private static final Map<String, TreeSet<String>> sUnlocked = new HashMap<String, TreeSet<String>>();
	private static final Map<String, TreeMap<String, Long>> sScores = new HashMap<String, TreeMap<String, Long>>();

	public static final Api<GamesOptions> API = new Api<GamesOptions>();

	public static final Players Players = new Players() {
		@Override
		public Player getCurrentPlayer(GoogleApiClient apiClient) {
			return playerOf(apiClient);
		}
	};

	public static final Achievements Achievements = new Achievements() {
		@Override
		public Intent getAchievementsIntent(GoogleApiClient apiClient) {
			String playerId = playerOf(apiClient).getPlayerId();
			TreeSet<String> unlocked;
			synchronized (sUnlocked) {
				unlocked = sUnlocked.containsKey(playerId) ? new TreeSet<String>(sUnlocked.get(playerId)) : new TreeSet<String>();
			}
			return new Intent(ACTION_SHOW_ACHIEVEMENTS)
					.putExtra(EXTRA_PLAYER_ID, playerId)
					.putExtra("unlocked", unlocked.toArray(new String[0]));
		}

		@Override
		public void unlock(GoogleApiClient apiClient, String id) {
			String playerId = playerOf(apiClient).getPlayerId();
			synchronized (sUnlocked) {
				if (!sUnlocked.containsKey(playerId))
					sUnlocked.put(playerId, new TreeSet<String>());
				sUnlocked.get(playerId).add(id);
			}
		}
	};

	public static final Leaderboards Leaderboards = new Leaderboards() {
		@Override
		public Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
			String playerId = playerOf(apiClient).getPlayerId();
			Bundle scores = new Bundle();
			synchronized (sScores) {
				if (sScores.containsKey(playerId)) {
					for (Map.Entry<String, Long> entry : sScores.get(playerId).entrySet())
						scores.putLong(entry.getKey(), entry.getValue());
				}
			}
			return new Intent(ACTION_SHOW_LEADERBOARDS)
					.putExtra(EXTRA_PLAYER_ID, playerId)
					.putExtra("scores", scores);
		}

		@Override
		public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
			String playerId = playerOf(apiClient).getPlayerId();
			synchronized (sScores) {
				if (!sScores.containsKey(playerId))
					sScores.put(playerId, new TreeMap<String, Long>());
				Long best = sScores.get(playerId).get(leaderboardId);
				if (best == null || score > best)
					sScores.get(playerId).put(leaderboardId, score);
			}
		}
	};

	private Games() {
	}

	public static final class GamesOptions implements Api.ApiOptions.NotRequiredOptions {
		private GamesOptions() {
		}
	}

	private static Player playerOf(GoogleApiClient apiClient) {
		if (apiClient == null || !apiClient.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		final String accountName = ((GoogleAccountClient) apiClient).getAccountName();
		final String playerId = playerIdOf(accountName);
		final int at = accountName.indexOf('@');
		final String name = at > 0 ? accountName.substring(0, at) : accountName;
		return new Player() {
			@Override
			public String getPlayerId() {
				return playerId;
			}

			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getIconImageUrl() {
				return null;
			}
		};
	}

	private static String playerIdOf(String accountName) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(accountName.getBytes(StandardCharsets.UTF_8));
			String digits = new BigInteger(1, digest).mod(BigInteger.TEN.pow(20)).toString();
			return "g" + "00000000000000000000".substring(digits.length()) + digits;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
