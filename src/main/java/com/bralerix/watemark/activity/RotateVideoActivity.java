/*
 * Previews the video named by the "videoPath" extra on a TextureView through a looping
 * MediaPlayer, then exports it rotated. Each rotate tap turns the preview 90 more degrees, and the
 * finish tap passes the running total to VideoManager.rotateVideo with a new output file under
 * VideoManager.savePath. The player is tied to the visible screen: it is built once the texture is
 * available, from onSurfaceTextureAvailable on first show or from onResume afterwards, and
 * released in onPause. Export progress and results reach the dialog and toasts through mHandler
 * with codes 0, 1 and 2.
 */
package com.bralerix.watemark.activity;

import VideoHandle.OnEditorListener;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.util.VideoManager;

import java.io.IOException;

public class RotateVideoActivity extends BaseActivity implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener {
    private TextureView tvPlay;
    private ImageView ivRotate, ivOver,ivClose;
    private MediaPlayer mediaPlayer;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private String videoPath;
    private ProgressDialog dialog;
    /**
     * Cumulative degrees that are never wrapped, so three taps give 270 and five give 450. The
     * same value drives both the preview rotation and the export.
     */
    private int rotate = 0;

    /**
     * Created during construction, so it runs on the main thread. Code 0 shows horizontal progress
     * from a percentage, and codes 1 and 2 dismiss the dialog and toast the outcome.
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
                    dialog.setMessage("裁剪进度");
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    break;
                case 1:
                    dialog.dismiss();
                    Toast.makeText(mContext, "裁剪成功，保存于免费去水印文件夹下", Toast.LENGTH_SHORT).show();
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
        return R.layout.activity_rotate_video;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, Color.TRANSPARENT);
        tvPlay = findViewById(R.id.tv_play);
        tvPlay.setSurfaceTextureListener(this);
        ivRotate = findViewById(R.id.iv_rotate);
        ivOver = findViewById(R.id.iv_over);
        ivClose = findViewById(R.id.iv_close);
        ivRotate.setOnClickListener(this);
        ivOver.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
        }
        dialog.setCancelable(false);
    }

    @Override
    protected void initData() {
        // The path read here is used both by playback in initMediaPlayer and by the export in
        // onClick.
        videoPath = getIntent().getStringExtra("videoPath");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the texture is not ready, onSurfaceTextureAvailable starts playback instead. After
        // a pause the texture already exists, so playback restarts from here.
        if (tvPlay.isAvailable()) {
            playVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player goes with the screen; onResume makes a new one on the same view.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            surface.release();
        }
    }

    private void playVideo() {
        // The null check stops onResume and onSurfaceTextureAvailable from building two players
        // when both run.
        if (mediaPlayer == null) {
            surfaceTexture = tvPlay.getSurfaceTexture();
            surface = new Surface(surfaceTexture);
            initMediaPlayer();
        }
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            // prepareAsync returns at once. Its completion is delivered on this thread's looper
            // only after this method returns, so the listeners set below still receive onPrepared.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            // Looping keeps the preview running until the player is released.
            mediaPlayer.setLooping(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        playVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself once it is
        // destroyed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false leaves the error unhandled by this listener.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback begins as soon as preparation completes, and the looping flag keeps it going.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_over:
                String fileName = System.currentTimeMillis() + ".mp4";
                VideoManager.rotateVideo(videoPath, rotate, VideoManager.savePath + fileName, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("dev_log", "onSuccess");
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure() {
                        Log.e("dev_log", "onFailure");
                        mHandler.sendEmptyMessage(2);

                    }

                    @Override
                    public void onProgress(float progress) {
                        Log.e("dev_log", "progress = " + progress);
                        Message message = new Message();
                        message.what = 0;
                        message.obj = progress * 100;
                        mHandler.sendMessage(message);
                    }
                });
                break;
            case R.id.iv_rotate:
                rotate += 90;
                // Only the view is rotated here, around its centre by default. The file stays
                // untouched until the finish tap exports it.
                tvPlay.setRotation(rotate);
                break;
            case R.id.iv_close:
                // Releases the player before the screen closes.
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    mediaPlayer.release();
                }
                finish();
                break;
        }
    }
}
