/*
 * Lets the user pick a time range on a seek bar over a previewed video and writes that range to a
 * new mp4. The seek bar's clip callback stores the handle positions in fields. The confirm button
 * checks a stored paid flag and a fixed cutoff time, then either clips at once or offers a reward
 * ad or the order screen; the ad's close callback then clips. doClip turns handle positions into a
 * start and a length for VideoManager, whose progress, success and failure callbacks post to
 * mHandler for the dialog and toasts. vHandler drives preview playback and the full-screen round
 * trip that returns through onActivityResult.
 */
package com.bralerix.watemark.activity;

import VideoHandle.OnEditorListener;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bralerix.watemark.R;
import com.bralerix.watemark.ad.ADManager;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.player.PlayerControl;
import com.bralerix.watemark.util.DateUtil;
import com.bralerix.watemark.util.PreferenceHelper;
import com.bralerix.watemark.util.VideoManager;
import com.bralerix.watemark.widget.VideoSeekBar;

public class ClipActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so the seek bar of the most recently created instance can be reached from other
     * classes.
     */
    public static VideoSeekBar am_video_seekbar;
    private ImageView ivClose;
    private ImageView ivOver;
    /**
     * seekBarWidth, leftSx, rightSX and videoDuration are copied from clipOverBack and stay 0
     * until it first fires; doClip reads only these fields.
     */
    private int seekBarWidth;
    private float leftSx, rightSX;
    private int videoDuration;
    /**
     * Cover image passed to PlayerControl.initLoad and to the full-screen activity.
     */
    public static String COVER_URL = "http://www.3lian.com/d/file/201701/03/78e2d5cdc24c6cb8560f30ccdde63519.jpg";
    /**
     * Shared static copy of the incoming path; when it is empty, onResume and the 1003 message
     * destroy the player instead of playing.
     */
    public static String PLAY_URL = "";
    private ProgressDialog dialog;
    private String videoUrl;
    /**
     * Created in initData; onResume, the home-key receiver and both handlers dereference it, so it
     * must exist before any of them run.
     */
    private PlayerControl playerControl;
    private final String TAG = "ClipActivity";
    private ADManager manager;


    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);

        am_video_seekbar = findViewById(R.id.am_video_seekbar);
        am_video_seekbar.setOnClipOverListener(new VideoSeekBar.OnClipOverListener() {

            /**
             * 裁剪结束回调
             * @param leftSx
             * @param rightSX
             * @param seekBarWidth
             * @param videoDuration
             */
            @Override
            public void clipOverBack(float leftSx, float rightSX, int seekBarWidth, int videoDuration) {
                Log.e("debuglog", " leftSx = " + leftSx + " , rightSX = " + rightSX + "  videoDuration = " + videoDuration);
                // Each call overwrites the stored range, so a confirm tap uses the latest one
                // reported.
                ClipActivity.this.leftSx = leftSx;
                ClipActivity.this.rightSX = rightSX;
                ClipActivity.this.seekBarWidth = seekBarWidth;
                ClipActivity.this.videoDuration = videoDuration;
            }

        });

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        ivOver = findViewById(R.id.iv_over);
        ivOver.setOnClickListener(this);

        // Reused by mHandler for every progress update; it is not cancelable, so the user can't
        // dismiss it while the clip runs.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
        }
        dialog.setCancelable(false);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_clip;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers for the system-dialog-close broadcast on every resume; the back, close and
        // destroy paths unregister it.
        receiverHomeKeyBind(true);
        Log.d(TAG, "isStopPlayer : " + playerControl.judgeExitTime());
        // Preview resumes only when PlayerControl reports a video view; an empty PLAY_URL tears
        // the player down instead.
        if (playerControl.isVideoView()) {
            if (TextUtils.isEmpty(PLAY_URL)) {
                playerControl.destroy();
            } else {
                vHandler.sendEmptyMessage(1003);
            }
        }
    }

    @Override
    protected void initData() {

        // PlayerControl is given vHandler, whose FULL_SCREEN case opens full-screen playback.
        playerControl = new PlayerControl(this, vHandler);

        /**
         * 获取传递过来的视频路径
         */
        videoUrl = getIntent().getStringExtra("videoPath");
        PLAY_URL = videoUrl;

        playerControl.initLoad(COVER_URL, false);
        // An empty message has arg1 0, so this takes the startRePlayer branch in vHandler.
        vHandler.sendEmptyMessage(1003);

        /**
         * 初始化
         */
        am_video_seekbar.reset();

        am_video_seekbar.setProgressDraw(true);

        /**
         * 进度线
         */
        am_video_seekbar.setProgressLine(true);

        /**
         * 选区背景
         */
        am_video_seekbar.setProgressBG(true);

        /**
         * 需要裁剪
         */
        am_video_seekbar.setCutMode(true, true);


        /**
         * 设置视频地址
         */
        am_video_seekbar.setVideoUri(true, PLAY_URL, 200.0F);
    }

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the user presses Home, among other
            // cases; playback is stopped then.
            if (android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                playerControl.joinOnStop();
            }
        }
    };

    private void receiverHomeKeyBind(boolean isBind) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch swallows it, so back or close followed by onDestroy can unregister
        // twice without a crash.
        try {
            if (isBind) {
                registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
                        android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } else {
                unregisterReceiver(mHomeKeyEventReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the full-screen round trip is handled here. joinOnResult runs before data is
        // checked, so it runs even when no intent comes back.
        if (requestCode == PlayerControl.FULL_SCREEN) {
            playerControl.joinOnResult();
            if (data == null) {
                return;
            }
            // Both extras default to true, so an intent without them counts as finished and the
            // player is destroyed.
            boolean isPlayFinish = data.getBooleanExtra("isPlayFinish",
                    true);//视频是否播放结束
            boolean isClickHome = data.getBooleanExtra("isClickHome",
                    true);//是否点击了home键

            if (isPlayFinish) { //播放结束
                playerControl.destroy();
            } else if (isClickHome) {
                playerControl.joinOnStop();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; playback is stopped here and not in
        // onDestroy.
        super.onBackPressed();
        playerControl.stopPlayer();
        receiverHomeKeyBind(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        receiverHomeKeyBind(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                playerControl.stopPlayer();
                receiverHomeKeyBind(false);
                finish();
                break;
            case R.id.iv_over:

                // A stored paid flag skips the gate. Otherwise clipping is free until a fixed
                // cutoff, and after it needs a reward ad or the order screen. The helper's result
                // is multiplied by 1000 to compare with currentTimeMillis, so it is treated as
                // seconds.
                if (PreferenceHelper.get(mContext, "water_data", "pay_result", false)) {
                    doClip();
                }else {
                    long curTime = System.currentTimeMillis();
                    long limitTime = DateUtil.commonChangeUnixDate("yyyy-MM-dd", "2022-03-24")*1000L;
                    if (curTime > limitTime) {
                        showDialog();
                    } else {
                        doClip();
                    }
                }

                break;
        }
    }


    /**
     * Neither button clips here. The ad path clips when the ad closes, and the order path only
     * opens OrderActivity; a touch outside the dialog does not close it.
     */
    private void showDialog() {
        final Dialog aDialog = new Dialog(mContext);
        aDialog.setContentView(R.layout.dialog_ad1);
        aDialog.setCanceledOnTouchOutside(false);

        aDialog.findViewById(R.id.tv_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aDialog.dismiss();
                showAd();
            }
        });

        aDialog.findViewById(R.id.tv_open_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aDialog.dismiss();
                startActivity(new Intent(ClipActivity.this, OrderActivity.class));
            }
        });

        aDialog.show();
    }


    private void showAd() {
        manager = ADManager.getInstance();
        // An ad is shown only when ADManager holds a loaded one. Otherwise a load is started and
        // this tap does nothing more, so the user has to tap confirm again.
        if (manager.mttRewardVideoAd != null && manager.mIsLoaded) {
            //在获取到广告后展示
            manager.mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {
                    Log.d("ADManager", "Callback --> " + "rewardVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("ADManager", "Callback --> " + "rewardVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("ADManager", "Callback --> " + "rewardVideoAd close");
                    // The clip starts when the ad is closed; a new ad load is queued first so the
                    // next gate has one ready.
                    manager.loadRewardVideoAd(mContext);
                    doClip();
                }

                @Override
                public void onVideoComplete() {
                    Log.d("ADManager", "Callback --> " + "rewardVideoAd complete");
                    manager.loadRewardVideoAd(mContext);
                }

                @Override
                public void onVideoError() {
                    Log.e("ADManager", "Callback --> " + "rewardVideoAd error");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    String logString = "verify:" + rewardVerify + " amount:" +
                            rewardAmount +
                            " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                    Log.e("ADManager", "Callback --> " + logString);
                }

                @Override
                public void onSkippedVideo() {
                    Log.e("ADManager", "Callback --> rewardVideoAd has onSkippedVideo");
                }

            });

            manager.mttRewardVideoAd.showRewardVideoAd(this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Cleared after showing so this ad object isn't shown again; a later showAd depends on
            // a reload setting it.
            manager.mttRewardVideoAd = null;
        } else {
            Log.e("ADManager", "-----------------------广告加载失败------------------------");
            //加载广告
            manager.loadRewardVideoAd(mContext);
        }
    }

    /**
     * 开始裁剪
     */
    private void doClip() {

        /**
         * SeekBar 的宽度，需要减去两边的偏移量
         */
        int seekBarFixWidth = seekBarWidth - VideoSeekBar.HANDLE_SPACE;

        /**
         * 裁剪的开始时间
         */
        int clipStartTime = (int) (videoDuration * (leftSx / seekBarFixWidth));

        /**
         * 裁剪时长
         */
        int clipDuration = (int) ((rightSX - leftSx) * videoDuration / seekBarFixWidth) / 1000;

        // Worked through the lines above: leftSx 200, rightSX 600, seekBarFixWidth 800 and
        // videoDuration 60000 give a start of 60000 × 0.25 = 15000. The length is 400 × 60000 /
        // 800 = 30000, cast to int and then integer-divided by 1000 to 30, while the start keeps
        // videoDuration's units. Before clipOverBack fires, every input is 0 and both results are
        // 0.
        String tempName = System.currentTimeMillis() + ".mp4";
        String cutVideoPath = VideoManager.savePath;

        // Output goes to VideoManager.savePath under a millisecond timestamp name, so each run
        // writes its own file; the callbacks only post to mHandler, which does the UI work.
        VideoManager.clipVideo(videoUrl, clipStartTime, clipDuration,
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
                        // Progress is scaled by 100 and boxed as a Float; mHandler unboxes it and
                        // truncates it, so 0.375 shows as 37.
                        msg.obj = progress * 100.0F;
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * 视频播放逻辑
     */
    private Handler vHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, then this switch handles the messages this activity
            // and PlayerControl post.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1003:
                    // A message still queued when the activity is finishing must not start
                    // playback.
                    if (ClipActivity.this.isFinishing()) {
                        return;
                    }

                    if (TextUtils.isEmpty(PLAY_URL)) {
                        playerControl.destroy();
                        return;
                    }

                    // An arg1 of 0, which every sendEmptyMessage in this activity carries, selects
                    // startRePlayer; any other value selects startPlayer.
                    boolean isRePlayer = msg.arg1 == 0;
                    if (isRePlayer) {
                        playerControl.startRePlayer(PLAY_URL);
                    } else {
                        playerControl.startPlayer(PLAY_URL);
                    }
                    break;
                // Stops inline playback and opens the same URL and cover full screen. The result
                // comes back to onActivityResult with the same code.
                case PlayerControl.FULL_SCREEN:
                    playerControl.setToggleFullScreen(true);
                    playerControl.joinOnStop();
                    Intent intentFull = new Intent(mContext, FullScreenActivity.class);
                    intentFull.putExtra("videoUrl", PLAY_URL);
                    intentFull.putExtra("coverUrl", COVER_URL);
                    startActivityForResult(intentFull, PlayerControl.FULL_SCREEN);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created on the main thread along with the activity, so the editor callbacks reach the dialog
     * and toasts there, whatever thread they run on. A what of 0 means progress, 1 success and 2
     * failure.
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
                    dialog.setMessage("剪辑进度");
                    // The dialog first appears with the first progress update, not when doClip
                    // starts.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    break;
                case 1:
                    // Dismissing on success or failure leaves the dialog ready for the next clip's
                    // progress to show it again.
                    dialog.dismiss();
                    Toast.makeText(mContext, "剪辑成功，保存于免费去水印文件夹下", Toast.LENGTH_SHORT).show();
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
