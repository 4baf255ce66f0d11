/*
 * Plays the video named by the "videoPath" extra and, when the finish control is tapped, has
 * EpEditor write a copy with the checked radio button's ffmpeg filter applied. The editor's
 * progress, success and failure callbacks become messages for mHandler, which is the only code
 * here that touches the progress dialog and the toasts. That keeps that UI work on the main
 * thread. initView must run before any tap, because it creates the dialog that the handler uses.
 */
package com.bralerix.watemark.activity;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.listener.MyPlayerOnCompletionListener;
import com.bralerix.watemark.util.VideoManager;

/**
 * 类描述：滤镜页。Applies the chosen colour filter to the whole video and saves it under
 * VideoManager.savePath.
 */
public class AddFilterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivClose, ivOver;
    private RadioGroup rgFilter;
    private VideoView videoView;
    private String videoUrl;
    private ProgressDialog dialog;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. what 0 carries a Float percent in obj, 1 means the export succeeded and 2
     * means it failed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The cast to int truncates, so 45.6 becomes 45.
                    float progress = (float) msg.obj;
                    // The horizontal style is set before the first show(), so the dialog appears
                    // as a bar rather than a spinner.
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setProgress((int) progress);
                    dialog.setMessage("生成进度");
                    // Only the first progress message opens the dialog; later ones just move the
                    // bar.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    break;
                // Success and failure both dismiss the dialog before the toast, so it closes even
                // when no progress message ever arrived.
                case 1:
                    dialog.dismiss();
                    Toast.makeText(mContext, "添加成功，保存于免费去水印文件夹下", Toast.LENGTH_SHORT).show();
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
        return R.layout.activity_add_filter;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        ivClose = findViewById(R.id.iv_close);
        ivOver = findViewById(R.id.iv_over);
        rgFilter = findViewById(R.id.rg_filter);
        ivOver.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        // Non-cancelable, so the back key cannot hide the dialog while the editor is still
        // writing.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
        }
        dialog.setCancelable(false);
        initPlayer();
    }

    @Override
    protected void initData() {

    }

    private void initPlayer() {
        videoView = findViewById(R.id.vv_player);
        // The same string is parsed as the playback URI and also handed to EpVideo as the edit
        // input.
        videoUrl = getIntent().getStringExtra("videoPath");
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }

    /** The ffmpeg filter of the chosen button. */
    private String chosenFilter() {
        // When no button is checked, the id is -1 and falls to the default.
        switch (rgFilter.getCheckedRadioButtonId()) {
            case R.id.rb_old:
                return "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131";
            case R.id.rb_negate:
                return "negate";
            case R.id.rb_warm:
                return "colorbalance=rs=.4:gs=.1:bs=-.4:rm=.2:gm=.05:bm=-.2:rh=.1:bh=-.1";
            // hue=s=0 sets saturation to zero, so the output is grey.
            default:
                return "hue=s=0";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_over:
                // savePath is joined directly to the millisecond timestamp, so it must end with a
                // separator; for example, a savePath of "/x/" at 1234567890123 gives
                // "/x/1234567890123.mp4".
                String outPath = VideoManager.savePath + System.currentTimeMillis() + ".mp4";
                EpVideo epVideo = new EpVideo(videoUrl);
                epVideo.addFilter(chosenFilter());
                // Each tap starts a separate export with its own output file.
                EpEditor.exec(epVideo, new EpEditor.OutputOption(outPath), new OnEditorListener() {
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
                        Message message = new Message();
                        message.what = 0;
                        // The progress is scaled by 100 to match the dialog's default maximum of
                        // 100, so 0.25 is shown as 25.
                        message.obj = progress * 100;
                        mHandler.sendMessage(message);
                    }
                });
                break;
        }
    }
}
