/*
 * Routes game-service requests to the GPGooglePlay instance held by GPManager, reading the current
 * context from RALVATIX on each call rather than caching it. Most methods check that context, then
 * look up the GooglePlay object and call its matching sign-in, achievement, score or UI method.
 * The two board-display methods cast the context to Activity, so RALVATIX must hold an Activity
 * when they are called.
 */
package com.ralvatix.gamsservices;

import android.app.Activity;
import android.content.Context;

import com.ralvatix.authentication.GPGooglePlay;
import com.ralvatix.interfaces.GPManager;
import com.ralvatix.interfaces.RALVATIX;

/**
 * Every call is dropped silently when RALVATIX has no context or GPManager returns no GooglePlay
 * instance.
 */
public class GPPlayServices {
    /**
     * Shared sign-in flag; login resets it to false before sending a new sign-in request, and no
     * other method in this class reads or writes it.
     */
    static public boolean isLogined = false;

    static public void login() {
        Context context = RALVATIX.getContext();
        if(context == null) return;

        isLogined = false; // logout
        GPGooglePlay googlePlay = GPManager.getGooglePlay();
        if(googlePlay != null)
            googlePlay.loginForGameServices(null);
    }

    static public void unlockAchievement(String aid) {
        Context context = RALVATIX.getContext();
        if(context == null) return;

        GPGooglePlay googlePlay = GPManager.getGooglePlay();
        if(googlePlay != null)
            googlePlay.unlockAchievement(aid);
    }

    static public void resetAchievement(String aid) {
        Context context = RALVATIX.getContext();
        if(context == null) return;
    }

    static public void updateLeaderboardScore(String lid, long score) {
        Context context = RALVATIX.getContext();
        if(context == null) return;
        GPGooglePlay googlePlay = GPManager.getGooglePlay();
        if(googlePlay != null)
            googlePlay.submitScoreToLeaderboard(lid, score);
    }

    static public void showAchievementBoard() {
        Context context = RALVATIX.getContext();
        if(context == null) return;

        GPGooglePlay googlePlay = GPManager.getGooglePlay();
        if(googlePlay != null)
            googlePlay.openAchievementUI((Activity)context);
    }

    static public void showLeaderBoard() {
        Context context = RALVATIX.getContext();
        if(context == null) return;

        GPGooglePlay googlePlay = GPManager.getGooglePlay();
        if(googlePlay != null)
            googlePlay.openLeaderboarUI((Activity)context);
    }
}
