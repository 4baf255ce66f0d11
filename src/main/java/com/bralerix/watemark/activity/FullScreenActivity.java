/*
 * Shows the cover picture until the video is prepared, then plays full screen. Every way out (exit
 * control, end of playback, leaving the app, back) goes through finish, which returns both flags
 * as RESULT_OK extras. Each flag is false unless its own event happened.
 */
package com.bralerix.watemark.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Plays "videoUrl" full screen (its "coverUrl" shown until it starts). On leaving, it tells the
 * opener whether the video played to its end (isPlayFinish) and whether the user left with the
 * home key (isClickHome).
 */
public class FullScreenActivity extends BaseActivity {
    private boolean isPlayFinish;
    private boolean isClickHome;

    @Override
    protected int initLayout() {
        setAllowScreenRoate(false);
        return R.layout.activity_full_screen;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_exit).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("coverUrl"), (ImageView) findViewById(R.id.iv_cover));
        VideoView videoView = findViewById(R.id.vv_full);
        // Once the player is prepared, the cover is removed so the video shows through.
        videoView.setOnPreparedListener(mp -> findViewById(R.id.iv_cover).setVisibility(View.GONE));
        videoView.setOnCompletionListener(mp -> {
            // This is set before finish(), so the result carries true.
            isPlayFinish = true;
            finish();
        });
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        videoView.start();
    }

    /**
     * onUserLeaveHint runs when the user leaves the app, for example with the home key. It does
     * not run for interruptions such as incoming calls.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        isClickHome = true;
        finish();
    }

    @Override
    public void finish() {
        // Every exit path passes through here, so the opener always receives both extras.
        setResult(RESULT_OK, new Intent().putExtra("isPlayFinish", isPlayFinish).putExtra("isClickHome", isClickHome));
        super.finish();
    }
}
