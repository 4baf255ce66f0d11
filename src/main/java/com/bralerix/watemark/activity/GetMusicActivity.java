/*
 * Plays the video named by the launching intent's "videoPath" extra and, when the finish button is
 * tapped, extracts its audio track to a new .mp3 under VideoManager.savePath.
 * VideoManager.getVideoMusic reports back through an OnEditorListener whose callbacks only post
 * messages to mHandler. mHandler alone drives the single ProgressDialog: what 0 updates and shows
 * it, 1 dismisses it with a success toast, and 2 dismisses it with a failure toast. initView must
 * run before any message arrives, because it creates the dialog that the handler uses.
 */
package com.bralerix.watemark.activity;

import VideoHandle.OnEditorListener;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.listener.MyPlayerOnCompletionListener;
import com.bralerix.watemark.util.VideoManager;

public class GetMusicActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivClose, ivOver;
    private VideoView videoView;
    private String videoUrl;
    private ProgressDialog dialog;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so the dialog and Toast calls run there whichever thread the editor
     * callbacks use.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // msg.obj is the boxed Float from onProgress, already multiplied by 100, so a
                    // progress of 0.456 arrives as 45.6 and the cast shows it as 45.
                    float pro = (float) msg.obj;
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setProgress((int) pro);
                    dialog.setMessage("抽取进度");
                    // Only the first progress message shows the dialog, and later ones just move
                    // the bar, so show is not called again on a visible dialog.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    break;
                case 1:
                    // Both the success and the failure message close the dialog, so it cannot stay
                    // on screen after the editor reports an outcome.
                    dialog.dismiss();
                    Toast.makeText(mContext, "抽取成功，保存于免费去水印文件夹下", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    dialog.dismiss();
                    Toast.makeText(mContext, "操作失败，请重新尝试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_get_music;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        ivClose = findViewById(R.id.iv_close);
        ivOver = findViewById(R.id.iv_over);
        ivOver.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        // The null check means the activity builds one dialog, and the handler reuses it for every
        // message.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
        }
        // The dialog cannot be cancelled, so the user cannot dismiss it by hand; only message 1 or
        // 2 closes it.
        dialog.setCancelable(false);
        initPlayer();
    }

    @Override
    protected void initData() {

    }

    /**
     * Playback starts as soon as the view is set up, and the same videoUrl is later used as the
     * source for extraction.
     */
    private void initPlayer() {
        videoView = findViewById(R.id.vv_player);
        videoUrl = getIntent().getStringExtra("videoPath");
        Uri uri = Uri.parse(videoUrl);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_over:
                // A millisecond timestamp gives each tap its own file name, and because the path
                // is joined by plain concatenation, savePath must already end with a separator.
                String dstPath = VideoManager.savePath + System.currentTimeMillis() + ".mp3";
                VideoManager.getVideoMusic(videoUrl, dstPath, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("jdoe", "onSuccess");
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure() {
                        Log.e("jdoe", "onFailure");
                        mHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onProgress(float progress) {
                        Log.e("jdoe", "progress = " + progress);
                        // The fraction is scaled to a 0–100 scale here and handed to the handler,
                        // so the callback's thread never touches the dialog.
                        Message message = new Message();
                        message.what = 0;
                        message.obj = progress * 100;
                        mHandler.sendMessage(message);
                    }
                });
                break;
        }
    }
}
