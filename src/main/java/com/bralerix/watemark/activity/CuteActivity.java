/*
 * Plays the incoming video and lets the user drag a crop rectangle over it, then writes a cropped
 * copy to a new mp4. PhotoCropView reports the rectangle through locationRect, which stores it in
 * fields. The confirm tap checks the rectangle, converts its size from screen pixels to video
 * pixels and passes it to VideoManager.cuteVideo. The editor's progress, success and failure
 * callbacks post to mHandler, which shows a progress dialog and toasts.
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
import com.bralerix.watemark.widget.PhotoCropView;

public class CuteActivity extends BaseActivity implements PhotoCropView.onLocationListener, View.OnClickListener {
    private ImageView ivClose;
    private ImageView ivOver;
    private PhotoCropView pvClip;
    private VideoView videoView;
    /** The video's width in its own pixels, known once the player is prepared; 0 until then. */
    private int videoWidth;

    /**
     * Rectangle in screen pixels from the last locationRect call; all four are 0 until the first
     * call.
     */
    private int startX, startY, endX, endY;
    private ProgressDialog dialog;
    private String videoUrl;

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);

        pvClip = findViewById(R.id.pv_clip);
        pvClip.setLocationListener(this);
        ivClose = findViewById(R.id.iv_close);
        ivOver = findViewById(R.id.iv_over);

        ivOver.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
        }
        // Not cancelable, so the dialog stays up while the crop runs; mHandler dismisses it on
        // success or failure.
        dialog.setCancelable(false);

        /**
         * 初始化播放
         */
        initPlayer();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_cute;
    }

    @Override
    protected void initData() {

    }

    /**
     * Plays the path from the intent in the VideoView behind the crop view. The prepared listener
     * is set before setVideoURI so it is in place when preparation completes and videoWidth gets
     * filled.
     */
    private void initPlayer() {
        videoView = findViewById(R.id.vv_player);
        videoUrl = getIntent().getStringExtra("videoPath");
        Uri uri = Uri.parse(videoUrl);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        videoView.setOnPreparedListener(mp -> videoWidth = mp.getVideoWidth());
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    public void locationRect(int startX, int startY, int endX, int endY) {
        Log.e("debuglog", "[ " + startX + "--" + startY + "--" + endX + "--" + endY + " ]");
        // Each callback overwrites the stored rectangle, so the confirm tap uses the latest one.
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_over:
                // A millisecond timestamp name gives each run its own file under
                // VideoManager.savePath.
                String tempName = System.currentTimeMillis() + ".mp4";
                String cutVideoPath = VideoManager.savePath;

                int width = (endX - startX);
                int height = (endY - startY);
                // A zero width or height is refused too: before any locationRect callback all four
                // values are 0.
                if (width <= 0 || height <= 0 || startX < 0 || startY < 0) {
                    Toast.makeText(mContext, "去除水印区域过小", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only width and height are passed on; startX and startY are used just for the
                // bounds check above. Both go from screen pixels to the video's own pixels; the
                // player scales the whole video alike, so its width gives the scale.
                float scale = videoWidth > 0 ? (float) videoWidth / videoView.getWidth() : 1;
                // Example: a video 1080 wide shown in a 540-wide view gives scale 2, so a 100 × 50
                // rectangle becomes 200 × 100. Before preparation the scale is 1 and the screen
                // sizes pass through unchanged; the int casts truncate fractions.
                VideoManager.cuteVideo(videoUrl, (int) (width * scale), (int) (height * scale),
                        cutVideoPath + tempName, new OnEditorListener() {

                            @Override
                            public void onSuccess() {
                                Log.e("debuglog", "onSuccess");
                                mHandler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onFailure() {
                                Log.e("debuglog", "onFailure");
                                mHandler.sendEmptyMessage(2);
                            }

                            @Override
                            public void onProgress(float progress) {
                                Log.e("debuglog", "progress = " + progress);
                                Message msg = new Message();
                                msg.what = 0;
                                // Progress is scaled by 100 and boxed; mHandler unboxes it and
                                // truncates it for the dialog.
                                msg.obj = progress * 100.0F;
                                mHandler.sendMessage(msg);
                            }
                        });
                break;
        }
    }

    /**
     * Runs on the main thread where the activity created it. A what of 0 means progress, 1 success
     * and 2 failure, matching the editor callbacks above.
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
                    // The dialog first appears with the first progress update, not when the crop
                    // starts.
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

                default:
                    break;
            }
        }
    };
}
