/*
 * Runs a test screen that unlocks achievements, submits leaderboard scores and opens the
 * achievement or leaderboard boards through the static RALVATIX API. Its lifecycle methods swap
 * the RALVATIX context: onCreate saves the previous one in contextMain, onCreate and onStart set
 * this activity, and onStop puts the saved context back. initControls attaches one click handler
 * per view, and each handler opens a confirmation dialog. Confirming an unlock also finishes the
 * screen, which leads to onStop. Confirming a score submits it and leaves the screen open.
 */
package com.calsatra.sdksample;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

/**
 * Test screen for achievements and leaderboards. While it is in front, it installs itself as the
 * RALVATIX context and puts the previous context back when it stops.
 */
public class GameServiceActivity extends Activity {

    private static String TAG = "GameServiceActivity";

    private Context mContext = null;
    /**
     * Holds the RALVATIX context that was current before this screen opened, so onStop can restore
     * it. It is static, so a second instance overwrites the value saved by the first.
     */
    private static Context contextMain = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GPLog.pushLog("[GameServiceActivity] onCreate");

        super.onCreate(savedInstanceState);
        mContext = this;
        // Must be read before the setContext call below; reversing the two would save this
        // activity itself, and onStop would then restore this screen instead of the previous one.
        contextMain = RALVATIX.getContext();
        // From here on, RALVATIX calls that need a context use this activity, including the boards
        // opened from this screen.
        RALVATIX.setContext(this);

        // The layout must be inflated before initControls, because the findViewById lookups there
        // return null until it is.
        setContentView(R.layout.activity_gameservices);

        initControls();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back in front (after a board or the background), this screen is the context again.
        RALVATIX.setContext(this);
    }

    @Override
    public void onStop() {
        // Restored in onStop, not onDestroy, so the old context returns as soon as this screen
        // leaves the foreground. onStart sets this screen again when it comes back.
        RALVATIX.setContext(contextMain);
        // The previous context is restored before the superclass stop runs, so it is in place
        // through the rest of the stop sequence.
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    ////////////////////////////////////////////////////////////////////////
    // UI Drawing Functions
    ////////////////////////////////////////////////////////////////////////

    private void initControls()
    {
        TextView btnClose = (TextView)findViewById(R.id.textview_gameservices_close);
        // When the layout has no close view, the lookup returns null and the screen simply gets no
        // close handler.
        if (btnClose != null )
        {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // Finishing leads to onStop, which restores the saved RALVATIX context.
                    GameServiceActivity.this.finish();
                }
            });
        }

        // Each of the three achievement views follows the same flow and differs only in its label
        // and the id passed to UnlockAchievement.
        ImageView achievement1 = (ImageView)findViewById(R.id.achievement1);
        achievement1.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v){
                // The dialog is built on the activity (GameServiceActivity.this), not on the
                // listener object, since AlertDialog needs an Activity context to show its window.
                AlertDialog.Builder alert = new AlertDialog.Builder(GameServiceActivity.this);
                String message = "테스트 업적1 을 해제(Unlock)하시겠습니까?";

                TextView view = new TextView(GameServiceActivity.this);
                // Fixing the view at three lines gives every dialog on this screen the same
                // height, whatever the message length.
                view.setLines(3);
                view.setText(message);
                view.setGravity(Gravity.CENTER);

                alert.setView(view);
                alert.setPositiveButton("해제(Unlock)", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RALVATIX.UnlockAchievement("CgkIooKexvwTEAIQBQ");
                        dialog.dismiss();
                        // Finishing leads to onStop, which hands the RALVATIX context back.
                        GameServiceActivity.this.finish();
                    }
                });

                alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only closes the dialog, so the screen stays open and the
                        // RALVATIX context is unchanged.
                        dialog.dismiss();
                    }
                });

                alert.show();
            }
        });

        // Same confirm, unlock and finish flow as achievement1, with its own id.
        ImageView achievement2 = (ImageView)findViewById(R.id.achievement2);
        achievement2.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v){
                AlertDialog.Builder alert = new AlertDialog.Builder(GameServiceActivity.this);
                String message = "테스트 업적2 을 해제(Unlock)하시겠습니까?";

                TextView view = new TextView(GameServiceActivity.this);
                view.setLines(3);
                view.setText(message);
                view.setGravity(Gravity.CENTER);

                alert.setView(view);
                alert.setPositiveButton("해제(Unlock)", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RALVATIX.UnlockAchievement("CgkIooKexvwTEAIQBg");
                        dialog.dismiss();
                        // As with the first achievement, the screen closes after the unlock call.
                        GameServiceActivity.this.finish();
                    }
                });

                alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.show();
            }
        });

        // Same flow again for the third achievement.
        ImageView achievement3 = (ImageView)findViewById(R.id.achievement3);
        achievement3.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v){
                AlertDialog.Builder alert = new AlertDialog.Builder(GameServiceActivity.this);
                String message = "테스트 업적3 을 해제(Unlock)하시겠습니까?";

                TextView view = new TextView(GameServiceActivity.this);
                view.setLines(3);
                view.setText(message);
                view.setGravity(Gravity.CENTER);

                alert.setView(view);
                alert.setPositiveButton("해제(Unlock)", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RALVATIX.UnlockAchievement("CgkIooKexvwTEAIQBw");
                        dialog.dismiss();
                        GameServiceActivity.this.finish();
                    }
                });

                alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.show();
            }
        });

        // Both leaderboard views follow the same flow and differ only in the label and the
        // leaderboard id.
        ImageView leaderboard1 = (ImageView)findViewById(R.id.leaderboard1);
        leaderboard1.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v){
                // The score is taken once, when the dialog opens, and held in a final local, so
                // the number shown equals the number submitted however long the user waits; for
                // example, if it returns 12345, the text shows 12345 and 12345 is sent.
                final Long score = GPUtil.getCurrentTimestamp();
                AlertDialog.Builder alert = new AlertDialog.Builder(GameServiceActivity.this);
                // %d accepts the boxed Long, and String.format uses the default locale, so digit
                // formatting follows the device settings.
                String message = String.format("테스트 리더보드1에 %d 점수를 등록하시겠습니까?", score);

                TextView view = new TextView(GameServiceActivity.this);
                view.setLines(3);
                view.setText(message);
                view.setGravity(Gravity.CENTER);

                alert.setView(view);
                alert.setPositiveButton("등록", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the unlock handlers, this does not finish the screen, so several
                        // scores can be sent in one visit.
                        RALVATIX.UpdateLeaderboardScore("CgkIooKexvwTEAIQAw", score);
                        dialog.dismiss();
                    }
                });

                alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.show();
            }
        });

        // Same flow as leaderboard1, with its own leaderboard id.
        ImageView leaderboard2 = (ImageView)findViewById(R.id.leaderboard2);
        leaderboard2.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v){
                final Long score = GPUtil.getCurrentTimestamp();
                AlertDialog.Builder alert = new AlertDialog.Builder(GameServiceActivity.this);
                String message = String.format("테스트 리더보드2에 %d 점수를 등록하시겠습니까?", score);

                TextView view = new TextView(GameServiceActivity.this);
                view.setLines(3);
                view.setText(message);
                view.setGravity(Gravity.CENTER);

                alert.setView(view);
                alert.setPositiveButton("등록", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RALVATIX.UpdateLeaderboardScore("CgkIooKexvwTEAIQBA", score);
                        dialog.dismiss();
                    }
                });

                alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.show();
            }
        });

        // This dialog uses its two buttons as a two-way choice, not as confirm and cancel:
        // positive opens the achievement board and negative opens the leaderboard.
        ImageView btnShowboard = (ImageView)findViewById(R.id.show_board);
        btnShowboard.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v){
                AlertDialog.Builder alert = new AlertDialog.Builder(GameServiceActivity.this);
                String message = "출력하고자 하는 리스트 타입을 선택하십시요.";

                TextView view = new TextView(GameServiceActivity.this);
                view.setLines(3);
                view.setText(message);
                view.setGravity(Gravity.CENTER);

                alert.setView(view);
                alert.setPositiveButton("업적", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The board opens while this activity is the RALVATIX context; if the
                        // board covers the screen, onStop hands the context back, and onStart sets
                        // it again on return.
                        RALVATIX.ShowAchievementBoard();
                        dialog.dismiss();
                    }
                });

                alert.setNegativeButton("리더보드", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing after the board call closes the choice dialog, so it is not
                        // still showing when the user returns to this screen.
                        RALVATIX.ShowLeaderBoard();
                        dialog.dismiss();
                    }
                });

                alert.show();
            }
        });
    }
}
