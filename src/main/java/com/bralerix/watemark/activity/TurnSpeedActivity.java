/*
 * Re-encodes the video named by the "videoPath" extra at a chosen playback speed into a new MP4
 * under VideoManager.savePath. Six radio buttons write the speed field. The finish button passes
 * the input path, a new output path and that speed to EpEditor.changePTS with PTS.ALL. Encoder
 * callbacks are posted to mHandler, which drives a non-cancelable ProgressDialog and ends with a
 * toast. No pay check is made here.
 */
package com.bralerix.watemark.activity;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.listener.MyPlayerOnCompletionListener;
import com.bralerix.watemark.util.VideoManager;

public class TurnSpeedActivity extends BaseActivity implements View.OnClickListener {
    private VideoView videoView;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioButton rb5;
    private RadioButton rb6;
    private ImageView ivClose;
    private ImageView ivOver;
    private String videoUrl;
    /**
     * The speed factor starts at 1.0 until a button is tapped. Only onClick writes it, in steps of
     * 0.5 from 0.5 to 3.0, and each run reads the value at the moment it starts.
     */
    private float speed = 1.0f;
    private ProgressDialog dialog;
    /**
     * What 0 carries a Float percentage in obj and shows or moves the bar; 1 and 2 close the
     * dialog with a success or failure toast. Created without a Looper while the activity is
     * built, it handles messages on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    float progress = (float) msg.obj;
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setProgress((int) progress);
                    dialog.setMessage("生成进度");
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    break;
                case 1:
                    dialog.dismiss();
                    Toast.makeText(mContext, "添加成功，保存于免费去水印文件夹下", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    dialog.dismiss();
                    Toast.makeText(mContext, "操作失败，请重新尝试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected int initLayout() {
        return R.layout.activity_turn_speed;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, Color.TRANSPARENT);
        ivClose = findViewById(R.id.iv_close);
        ivOver = findViewById(R.id.iv_over);
        rb1 = findViewById(R.id.rb_1);
        rb2 = findViewById(R.id.rb_2);
        rb3 = findViewById(R.id.rb_3);
        rb4 = findViewById(R.id.rb_4);
        rb5 = findViewById(R.id.rb_5);
        rb6 = findViewById(R.id.rb_6);
        rb1.setOnClickListener(this);
        rb2.setOnClickListener(this);
        rb3.setOnClickListener(this);
        rb4.setOnClickListener(this);
        rb5.setOnClickListener(this);
        rb6.setOnClickListener(this);
        ivOver.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
        }
        // Back cannot close the dialog mid-encode; only message 1 or 2 does.
        dialog.setCancelable(false);
        initPlayer();

    }

    /**
     * The preview plays the original file at normal speed; the chosen speed affects only the
     * encoded output. The same extra is the changePTS input.
     */
    private void initPlayer() {
        videoView = findViewById(R.id.vv_player);
        videoUrl = getIntent().getStringExtra("videoPath");
        Uri uri = Uri.parse(videoUrl);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        //设置视频播放的URL
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_over:
                long time = System.currentTimeMillis();
                // A millisecond-clock name gives each tap its own output file.
                String pathUrl = VideoManager.savePath + time + ".mp4";
                // The current speed goes straight to changePTS; with the default 1.0 the output
                // plays at the same speed as the input.
                EpEditor.changePTS(videoUrl, pathUrl, speed, EpEditor.PTS.ALL, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("yanwei", "onSuccess");
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure() {
                        Log.e("yanwei", "onFailure");
                        mHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onProgress(float progress) {
                        Log.e("yanwei", "progress = " + progress);
                        Message message = new Message();
                        message.what = 0;
                        // Progress is treated as a 0–1 fraction and scaled to a percentage, so 0.6
                        // becomes 60.0, boxed as the Float that handleMessage casts.
                        message.obj = progress * 100;
                        mHandler.sendMessage(message);
                    }
                });
                break;
            case R.id.iv_close:
                finish();
                break;
            // rb_1 to rb_6 map to 0.5, 1.0, 1.5, 2.0, 2.5 and 3.0, and rb_2 brings back the
            // default factor.
            case R.id.rb_1:
                speed = 0.5f;
                break;
            case R.id.rb_2:
                speed = 1.0f;
                break;
            case R.id.rb_3:
                speed = 1.5f;
                break;
            case R.id.rb_4:
                speed = 2.0f;
                break;
            case R.id.rb_5:
                speed = 2.5f;
                break;
            case R.id.rb_6:
                speed = 3.0f;
                break;
        }
    }
}
