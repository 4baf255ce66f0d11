/*
 * Plays the video named by the "videoPath" extra under a PhotoCropView and keeps the rectangle the
 * user draws. On the finish button it scales that rectangle to the video's own pixels and passes
 * it to VideoManager.removeWater with a new output file under VideoManager.savePath. Whether
 * removal runs at once depends on a stored "pay_result" flag and a fixed cut-off time. Unpaid
 * users past that time first get a dialog offering a reward video ad or the order screen, and
 * closing the ad starts the removal. Editor callbacks reach the progress dialog and toasts through
 * mHandler with codes 0, 1 and 2.
 */
package com.bralerix.watemark.activity;

import VideoHandle.OnEditorListener;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bralerix.watemark.R;
import com.bralerix.watemark.ad.ADManager;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.listener.MyPlayerOnCompletionListener;
import com.bralerix.watemark.util.DateUtil;
import com.bralerix.watemark.util.PreferenceHelper;
import com.bralerix.watemark.util.VideoManager;
import com.bralerix.watemark.widget.PhotoCropView;

public class RemoveWaterActivity extends BaseActivity implements PhotoCropView.onLocationListener, View.OnClickListener {
    private PhotoCropView pvClip;
    private ImageView ivClose, ivOver;
    private ProgressDialog dialog;
    /**
     * Last rectangle reported by the crop view, in screen pixels. It is all zero until the first
     * report, and removeWater rejects that as too small.
     */
    private int startX, startY, endX, endY;
    private VideoView videoView;
    /** The video's width in its own pixels, known once the player is prepared; 0 until then. */
    private int videoWidth;
    private String videoUrl;
    private ADManager manager;
    /**
     * Created during construction, so it runs on the main thread. Code 0 updates the horizontal
     * progress from a percentage in obj, and codes 1 and 2 dismiss the dialog and toast the
     * outcome.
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
                    Toast.makeText(mContext, "去除成功，保存于免费去水印文件夹下", Toast.LENGTH_SHORT).show();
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
        return R.layout.activity_remove_water;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, Color.TRANSPARENT);
        pvClip = findViewById(R.id.pv_clip);
        // Makes this activity receive locationRect calls as the crop box changes.
        pvClip.setLocationListener(this);
        ivClose = findViewById(R.id.iv_close);
        ivOver = findViewById(R.id.iv_over);
        ivOver.setOnClickListener(this);
        ivClose.setOnClickListener(this);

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
        // The width is recorded only once the player is prepared, so a removal started before that
        // uses a scale of 1.
        videoView.setOnPreparedListener(mp -> videoWidth = mp.getVideoWidth());
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void locationRect(int startX, int startY, int endX, int endY) {
        Log.e("dev_log", "[ " + startX + "--" + startY + "--" + endX + "--" + endY + " ]");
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
                // Paid users skip the gate. Otherwise the cut-off comes back in seconds and is
                // multiplied by 1000 to compare with the millisecond clock. Before the cut-off
                // removal runs directly, and after it the ad dialog is shown instead.
                if (PreferenceHelper.get(mContext, "water_data", "pay_result", false)) {
                    removeWater();
                } else {
                    long currentTimeStamp = System.currentTimeMillis();
                    long startTime = DateUtil.commonChangeUnixDate("yyyy-MM-dd", "2022-03-24");
                    if (currentTimeStamp > startTime * 1000L) {
                        showDialog();
                    } else {
                        removeWater();
                    }
                }
                break;
        }
    }

    private void removeWater() {
        String fileName = System.currentTimeMillis() + ".mp4";
        // For example, startX 100 and endX 400 give a width of 300. An end at or before its start,
        // or a negative start, stops here with a toast and no editor call.
        int width = endX - startX;
        int height = endY - startY;
        if (width <= 0 || height <= 0 || startX < 0 || startY < 0) {
            Toast.makeText(mContext, "去除水印区域过小", Toast.LENGTH_SHORT).show();
            return;
        }
        // The region is in screen pixels; the player scales the whole video alike, so the video's
        // width over the view's gives the region in the video's own pixels.
        float scale = videoWidth > 0 ? (float) videoWidth / videoView.getWidth() : 1;
        // For example, a video 1080 pixels wide in a 540-pixel view gives a scale of 2. A start of
        // 100,50 and a size of 300×200 then become 200,100 and 600×400, with each product
        // truncated by the int cast.
        VideoManager.removeWater(videoUrl, (int) (startX * scale), (int) (startY * scale), (int) (width * scale),
                (int) (height * scale), VideoManager.savePath + fileName, new OnEditorListener() {
            @Override
            public void onSuccess() {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure() {
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onProgress(float progress) {
                Message message = new Message();
                message.what = 0;
                // Converts the fraction to a percent for the handler, so 0.5 becomes 50.0.
                message.obj = progress * 100;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 弹窗
     */
    private void showDialog() {
        // A fresh dialog is made on each call, separate from the progress dialog field. Outside
        // taps do not close it, so one of its two buttons must be used.
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_ad1);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvLook = dialog.findViewById(R.id.tv_look);
        TextView tvOpenVip = dialog.findViewById(R.id.tv_open_vip);
        tvLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showAd();
            }
        });
        tvOpenVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This path only opens the order screen, and no removal starts from here.
                startActivity(new Intent(RemoveWaterActivity.this, OrderActivity.class));
            }
        });
        dialog.show();
    }

    private void showAd() {
        manager = ADManager.getInstance();
        // The ad is shown only when the manager holds one and reports it loaded. Otherwise a new
        // load is requested, and this tap ends without a removal.
        if (manager.mttRewardVideoAd != null && manager.mIsLoaded){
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
                    // Closing the ad is what starts the removal. Nothing here depends on the
                    // reward verification, which is only logged.
                    manager.loadRewardVideoAd(mContext);
                    removeWater();
                }

                @Override
                public void onVideoComplete() {
                    Log.d("ADManager", "Callback --> rewardVideoAd complete");
                    // Both completion and close request the next ad, so a later tap can find one
                    // loaded.
                    manager.loadRewardVideoAd(mContext);
                }

                @Override
                public void onVideoError() {
                    Log.e("ADManager", "Callback --> rewardVideoAd error");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                            " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                    Log.e("ADManager", "Callback --> " + logString);

                }

                @Override
                public void onSkippedVideo() {
                    Log.e("ADManager", "Callback --> rewardVideoAd has onSkippedVideo");
                }

            });

            manager.mttRewardVideoAd.showRewardVideoAd(this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES,"scenes_test");

            // The manager's reference is cleared right after showing so the same ad object is not
            // shown again. The listener set above stays on that object and still gets its
            // callbacks.
            manager.mttRewardVideoAd = null;
        }else{
            Log.e("ADManager","-----------------------广告加载失败------------------------");
            manager.loadRewardVideoAd(mContext);
        }
    }
}
