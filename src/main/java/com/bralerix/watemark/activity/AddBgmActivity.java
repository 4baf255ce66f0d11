/*
 * Plays the video whose path arrives in the "videoPath" extra and lets the user pick an audio
 * track from MusicListActivity. Confirming mixes that track into the video with EpEditor.music and
 * writes a new mp4 under VideoManager.savePath. The editor's progress, success and failure
 * callbacks become messages to mHandler, which drives one shared ProgressDialog. Users without a
 * stored paid flag are sent through a choice dialog after a fixed cutoff. From there they can
 * watch a reward ad, whose closing runs the mix, or open OrderActivity.
 */
package com.bralerix.watemark.activity;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bralerix.watemark.R;
import com.bralerix.watemark.ad.ADManager;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.listener.MyPlayerOnCompletionListener;
import com.bralerix.watemark.util.DateUtil;
import com.bralerix.watemark.util.PreferenceHelper;
import com.bralerix.watemark.util.VideoManager;
import com.bralerix.watemark.util.VideoUtil;

public class AddBgmActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivClose;
    private ImageView ivOver;
    private ImageView ivAdd;
    private VideoView videoView;
    private RelativeLayout rlMusic;
    private TextView tvName;
    private TextView tvTime;
    /**
     * Length of the input video, read from the "videoTime" extra and 0 when that extra is absent;
     * addBGM mixes only when the chosen track is strictly shorter than this.
     */
    private long videoTime;
    /**
     * Length of the chosen track in milliseconds, since onActivityResult divides it by 1000 for
     * display; 0 until a track is picked.
     */
    private long musicTime;

    private String videoUrl;
    /**
     * Path of the chosen track, null until onActivityResult receives one; addBGM refuses to run
     * while it is empty.
     */
    private String musicPath;

    private ProgressDialog dialog;
    private ADManager manager;

    /**
     * Built on the creating thread's looper, so editor callbacks reach the ProgressDialog through
     * these messages: what 0 carries a Float percent, 1 means success and 2 means failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The cast unboxes the Float set by onProgress: a fraction of 0.42 arrives as
                    // 42.0 and sets the bar to 42. The dialog opens on the first progress message
                    // and stays up until case 1 or 2 dismisses it.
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

            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_add_bgm;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        ivClose = findViewById(R.id.iv_close);
        ivOver = findViewById(R.id.iv_over);
        ivAdd = findViewById(R.id.iv_add);
        rlMusic = findViewById(R.id.rl_music);
        tvName = findViewById(R.id.tv_name);
        tvTime = findViewById(R.id.tv_time);

        ivOver.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        // The progress dialog is made once and cannot be cancelled, so it stays on screen until
        // the editor reports success or failure.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
        }
        dialog.setCancelable(false);

        initPlayer();
    }

    private void initPlayer() {
        videoView = findViewById(R.id.vv_player);
        videoUrl = getIntent().getStringExtra("videoPath");
        videoTime = getIntent().getLongExtra("videoTime", 0);
        Uri uri = Uri.parse(videoUrl);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_over:

                // Unpaid users must watch a reward ad after the given date
                boolean pay = PreferenceHelper.get(mContext, "water_data", "pay_result", false);
                if (!pay) {
                    // The cutoff string is parsed to seconds and multiplied by 1000 so it can be
                    // compared with currentTimeMillis; paid users, and everyone before the cutoff,
                    // go straight to addBGM.
                    long plan = DateUtil.commonChangeUnixDate("yyyy-MM-dd", "2022-03-24") * 1000L;
                    if (System.currentTimeMillis() > plan) {
                        showDialog();
                    } else {
                        addBGM();
                    }
                } else {
                    addBGM();
                }

                break;
            case R.id.iv_add:
                // Playback pauses while the track list is open and restarts in onActivityResult
                // once a track comes back.
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                Intent intent = new Intent(this, MusicListActivity.class);
                // The answer is matched by its result code 9 only; request code 8 is not checked.
                startActivityForResult(intent, 8);
                break;
        }
    }

    private void showDialog() {
        // This local Dialog hides the progress dialog field, which stays untouched; one button
        // leads to showAd, the other opens OrderActivity without mixing.
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_ad1);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvLook = dialog.findViewById(R.id.tv_look);
        tvLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showAd();
            }
        });
        TextView tvVip = dialog.findViewById(R.id.tv_open_vip);
        tvVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(AddBgmActivity.this, OrderActivity.class));

            }
        });
        dialog.show();
    }

    private void showAd() {
        manager = ADManager.getInstance();

        // The ad is shown only when the shared manager already holds a loaded one; otherwise a
        // load is started and nothing else happens, so the user has to tap again.
        if (manager.mttRewardVideoAd != null && manager.mIsLoaded) {
            manager.mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("ADManager", "Callback --> rewardVideoAd show");


                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("ADManager", "Callback --> rewardVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("ADManager", "Callback --> rewardVideoAd close");
                    // Closing the ad starts loading the next one and then runs the mix, whatever
                    // onRewardVerify or onSkippedVideo reported.
                    manager.loadRewardVideoAd(mContext);
                    addBGM();

                }

                @Override
                public void onVideoComplete() {
                    Log.d("ADManager", "Callback --> rewardVideoAd complete");
                    manager.loadRewardVideoAd(mContext);
                }

                @Override
                public void onVideoError() {
                    Log.e("ADManager", "Callback --> rewardVideoAd error");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    String logInfo = "verify:" + rewardVerify + " amount:" + rewardAmount +
                            " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                    Log.e("ADManager", "Callback --> " + logInfo);
                }

                @Override
                public void onSkippedVideo() {
                    Log.e("ADManager", "Callback --> rewardVideoAd has onSkippedVideo");
                }
            });
            manager.mttRewardVideoAd.showRewardVideoAd(this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Clearing the shared reference after showing keeps the same ad object from being
            // shown twice; the listener keeps its own manager reference for the reload.
            manager.mttRewardVideoAd = null;
        } else {
            Log.e("ADManager", "-----------------------广告加载失败------------------------");
            manager.loadRewardVideoAd(mContext);
        }
    }

    private void addBGM() {
        // Each run writes to a new file named by the current millisecond, so earlier outputs are
        // not overwritten.
        String path = VideoManager.savePath + System.currentTimeMillis() + ".mp4";
        if (TextUtils.isEmpty(musicPath)) {
            Toast.makeText(mContext, "请先选择音频文件", Toast.LENGTH_SHORT).show();
        } else {
            // Strictly shorter only: a 30000 ms track on a 60000 ms video is mixed, while a track
            // of equal length is refused like a longer one.
            if (musicTime < videoTime) {
                // The video's own sound and the new track are both kept at volume 1.0; the result
                // comes back only through the callbacks below, which forward it to mHandler.
                EpEditor.music(videoUrl, musicPath, path, 1.0f, 1.0f, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("devtrace", "onSuccess");
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure() {
                        Log.e("devtrace", "onFailure");
                        mHandler.sendEmptyMessage(2);

                    }

                    @Override
                    public void onProgress(float v) {
                        Log.e("devtrace", "progress = " + v);
                        Message message = new Message();
                        message.what = 0;
                        // The editor reports a fraction; multiplying by 100 gives the percent the
                        // dialog bar expects.
                        message.obj = v * 100;
                        mHandler.sendMessage(message);

                    }
                });
            } else {
                Toast.makeText(mContext, "音频时间大于视频时间，无法添加", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 9 from the music list is handled; its extras give the track's name, its
        // length in milliseconds and its path.
        if (resultCode == 9) {
            rlMusic.setVisibility(View.VISIBLE);
            videoView.start();
            tvName.setText(data.getStringExtra("name"));
            musicTime = data.getLongExtra("time", 0);
            // For example, a time of 95000 ms becomes 95 seconds before formatting, and the empty
            // string turns the result into text.
            tvTime.setText(VideoUtil.convertSecondsToTime(musicTime / 1000) + "");
            musicPath = data.getStringExtra("path");
        }

    }
}
