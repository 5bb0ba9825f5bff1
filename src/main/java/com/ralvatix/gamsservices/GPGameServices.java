/*
 * Static facade whose methods pass their arguments unchanged to the same-named methods of
 * GPPlayServices, so callers reach sign-in, achievements and leaderboards through one entry point
 * without touching the Google Play layer directly.
 */
package com.ralvatix.gamsservices;

public class GPGameServices {
    static public void login() {
        GPPlayServices.login();
    }

    static public void unlockAchievement(String aid) {
        GPPlayServices.unlockAchievement(aid);
    }

    static public void resetAchievement(String aid) {
        GPPlayServices.resetAchievement(aid);
    }

    static public void updateLeaderboardScore(String lid, long score) {
        GPPlayServices.updateLeaderboardScore(lid, score);
    }

    static public void showAchievementBoard() {
        GPPlayServices.showAchievementBoard();
    }

    static public void showLeaderBoard() {
        GPPlayServices.showLeaderBoard();
    }
}
