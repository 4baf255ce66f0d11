/*
 * Plays the video from the "videoPath" extra and lets the user pick an image from PicListActivity,
 * shown in a DragImageView over the player. Each drop of that view is turned into a top-left
 * position in the video's own pixels, using the width recorded when the player is prepared.
 * Confirming draws the image at that position and at its decoded pixel size with EpEditor.exec
 * into a new mp4. Progress, success and failure go through mHandler to one ProgressDialog. A paid
 * flag and a fixed cutoff decide whether a reward-ad dialog must come first.
 */
package com.bralerix.watemark.activity;

import VideoHandle.EpDraw;
import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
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
import com.bralerix.watemark.util.UIUtils;
import com.bralerix.watemark.util.VideoManager;
import com.bralerix.watemark.widget.DragImageView;

public class AddLogoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivClose;
    private ImageView ivOver;
    private ImageView ivAdd;
    private DragImageView ivLogo;

    private VideoView videoView;
    /**
     * videoUrl feeds the player and videoPath feeds the editor; both are read from the same
     * "videoPath" extra.
     */
    private String videoUrl;

    private String videoPath;
    /**
     * Output path of the latest run, rebuilt by each call to addLogo.
     */
    private String targetFile;
    /**
     * Path of the accepted logo image; it changes only when a new choice decodes as a bitmap.
     */
    private String picPath;

    private ProgressDialog dialog;
    private ADManager manager;

    /**
     * The logo's top-left corner in the video's own pixels, clamped to be at least 0. If the logo
     * is never dragged it stays 0,0.
     */
    private int moveX;
    private int moveY;

    /**
     * Pixel size of the decoded logo: it centres the drop point in onDragOver and is the drawn
     * size in the output; 0 until an image is accepted.
     */
    private int picWidth;
    private int picHeight;

    /** The video's width in its own pixels, known once the player is prepared; 0 until then. */
    private int videoWidth;

    /**
     * Runs on the creating thread's looper, so the editor's callbacks update the ProgressDialog
     * here: what 0 carries a Float percent, 1 is success and 2 is failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The value is already a percent, so 0.75 from the editor shows as 75; the
                    // dialog appears with the first progress message.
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
        return R.layout.activity_add_logo;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        ivClose = findViewById(R.id.iv_close);
        ivOver = findViewById(R.id.iv_over);
        ivAdd = findViewById(R.id.iv_add);
        ivLogo = findViewById(R.id.iv_logo);
        ivLogo.setOnDragOverListener(new DragImageView.OnDragOverListener() {
            @Override
            public void onDragOver(int x, int y) {
                // Convert the drop point to the logo's top-left corner relative to the video area,
                // then from screen pixels to the video's own pixels; the player scales the whole
                // video alike, so its width gives the scale.
                float scale = videoWidth > 0 ? (float) videoWidth / videoView.getWidth() : 1;
                // Before the player is prepared videoWidth is 0, and the scale falls back to 1.
                // For example, x=400 with picWidth=200 gives 300, or 600 at scale 2.
                moveX = (int) ((x - picWidth/2) * scale);
                // For example, y=600, picHeight=100 and 83dp=249px give 600-50-249=301 on the
                // screen, 602 in a video shown at half its size.
                moveY = (int) ((y - picHeight/2 - UIUtils.dp2Px(83)) * scale);
                // Drops near the top or left edge would give negative positions, so those are
                // clamped to 0; nothing clamps the right or bottom edge.
                if (moveY < 0) {
                    moveY = 0;
                }
                if (moveX < 0) {
                    moveX = 0;
                }
                Log.e("devtrace","y = "+y+"  picHeight / 2 = "+picHeight / 2+"   mm = "+UIUtils.dp2Px(83));
            }
        });
        ivOver.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        // Made once and not cancellable, so the progress dialog stays up until a success or
        // failure message dismisses it.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
        }
        dialog.setCancelable(false);

        initPlayer();
    }

    private void initPlayer() {
        videoView = findViewById(R.id.vv_player);
        videoUrl = getIntent().getStringExtra("videoPath");
        Uri uri = Uri.parse(videoUrl);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        // The listener is set before the URI, so the video's own width is stored once the player
        // is prepared and onDragOver can use it for scaling.
        videoView.setOnPreparedListener(mp -> videoWidth = mp.getVideoWidth());
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    protected void initData() {
        videoPath = getIntent().getStringExtra("videoPath");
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
                    // Seconds from the parsed cutoff are turned into milliseconds for the
                    // comparison; paid users, and everyone before the cutoff, reach addLogo
                    // directly.
                    long plan = DateUtil.commonChangeUnixDate("yyyy-MM-dd", "2022-03-24") * 1000L;
                    if (System.currentTimeMillis() > plan) {
                        showDialog();
                    } else {
                        addLogo();
                    }
                } else {
                    addLogo();
                }


                break;
            case R.id.iv_add:
                // Playback pauses while the image list is open and restarts when a result with
                // code 2 comes back.
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                Intent intent = new Intent(this, PicListActivity.class);
                // The "from" extra passes this class's name to PicListActivity; the answer is
                // matched by result code 2, not by request code 1.
                intent.putExtra("from", "AddLogoActivity");
                startActivityForResult(intent, 1);
                break;
        }
    }

    private void showDialog() {
        // This local Dialog hides the progress dialog field; its two buttons lead either to showAd
        // or to OrderActivity, and the second runs no edit.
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
                startActivity(new Intent(AddLogoActivity.this, OrderActivity.class));

            }
        });
        dialog.show();
    }

    private void showAd() {
        manager = ADManager.getInstance();

        // The ad is shown only if the shared manager holds a loaded one; otherwise a new load
        // starts and the user must tap again.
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
                    manager.loadRewardVideoAd(mContext);
                    // The next ad starts loading and the edit runs as soon as the ad is closed,
                    // whatever the reward callbacks reported.
                    addLogo();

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
            // Dropping the shown ad from the manager keeps it from being shown again; the next one
            // comes from the load in onAdClose or onVideoComplete.
            manager.mttRewardVideoAd = null;
        } else {
            Log.e("ADManager", "-----------------------广告加载失败------------------------");
            manager.loadRewardVideoAd(mContext);
        }
    }

    private void addLogo() {
        // With no accepted image the edit is refused, so picWidth and picHeight are never 0 when
        // the draw below is built.
        if (TextUtils.isEmpty(picPath)) {
            Toast.makeText(mContext, "请先添加Logo", Toast.LENGTH_SHORT).show();
        }else {
            // A new output name for each run, so a second run does not write over the first.
            targetFile = VideoManager.savePath + System.currentTimeMillis() + ".mp4";
            // The overlay is drawn at moveX,moveY in video pixels and at the bitmap's own width
            // and height, so a 200 by 100 image covers 200 by 100 video pixels.
            EpVideo epVideo = new EpVideo(videoPath);
            epVideo.addDraw(new EpDraw(picPath,moveX,moveY,picWidth,picHeight,false));
            EpEditor.exec(epVideo, new EpEditor.OutputOption(targetFile), new OnEditorListener() {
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
                    // The editor's fraction becomes a percent before it is posted.
                    message.obj = v * 100;
                    mHandler.sendMessage(message);
                }


            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from the image list is handled; the video restarts before the chosen
        // image is checked.
        if (resultCode == 2) {
            videoView.start();
            String path = data.getExtras().getString("picPath");

            // A file that is no picture decodes to null: it is refused, and picPath stays as it was.
            Bitmap picBitmap = BitmapFactory.decodeFile(path);
            if (picBitmap == null) {
                Toast.makeText(mContext, "操作失败，图片格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }
            picPath = path;
            // The width and height come from the decoded bitmap, so the overlay keeps the image's
            // pixel size, and the preview shows the same bitmap.
            picWidth = picBitmap.getWidth();
            picHeight = picBitmap.getHeight();
            ivLogo.setImageBitmap(picBitmap);
        }
    }
}
