/*
 * Plays the URI in the "video_url" extra with the standard media controller; the back control
 * closes the screen.
 */
package com.bralerix.watemark.activity;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.BaseActivity;

/**
 * Plays the video at "video_url".
 */
public class VideoPlayActivity extends BaseActivity {

    @Override
    protected int initLayout() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        VideoView videoView = findViewById(R.id.vv_play);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        videoView.start();
    }
}
