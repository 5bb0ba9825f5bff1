/*
 * Shows a full-screen logo for 3.5 seconds, then finishes and tells RALVATIX's main listener that
 * the logo is done. Only one of two images is visible at a time: mImageCIH in portrait and
 * mImageCIV in landscape. Visibility is set in onCreate and again on configuration changes. Back
 * presses are swallowed, so the timer is the only way out.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralvatix.R;
import com.ralvatix.interfaces.RALVATIX;

public class LogoActivity extends Activity {
    private ImageView mImageCIH = null;
    private ImageView mImageCIV = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN 
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_logo);

        // This must run before setLogoImageFromOrientation, because with both fields still null
        // the orientation call changes nothing.
        initControls();//이미지화면 초기화함수 하단부 구현부참조

        setLogoImageFromOrientation(getResources().getConfiguration().orientation);

        // A no-argument Handler binds to the calling thread's Looper, here the main thread, so
        // finish and the listener callback run on the UI thread 3500 ms later.
        Handler	handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogoActivity.this.finish();
                
                if ( RALVATIX.getMainListener() != null )
            		RALVATIX.getMainListener().didFinishedShowLogo();
            }
        }, 3500);
    }

    // 로고 표시 중에는 뒤로가기를 막는다.
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This is reached only when the activity handles the change itself; otherwise Android
        // recreates the activity and onCreate repeats the setup.
        setLogoImageFromOrientation(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    private	void initControls()
    {
        mImageCIH = (ImageView) findViewById(R.id.imageview_cih);
        // imageview_civ
        mImageCIV = (ImageView) findViewById(R.id.imageview_civ);
    }

    private	void setLogoImageFromOrientation(int orientation)
    {
        // Orientations other than landscape or portrait fall through both branches and leave
        // visibility as it was.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (mImageCIH != null)
                mImageCIH.setVisibility(View.INVISIBLE);

            if (mImageCIV != null)
                mImageCIV.setVisibility(View.VISIBLE);
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (mImageCIH != null)
                mImageCIH.setVisibility(View.VISIBLE);

            if (mImageCIV != null)
                mImageCIV.setVisibility(View.INVISIBLE);
        }
    }
}
