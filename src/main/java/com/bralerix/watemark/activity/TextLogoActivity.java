/*
 * Lets the user lay one line of white text over the video named by the "videoPath" extra and
 * render the result to a new MP4. Text typed in EditDialog becomes a draggable view in
 * MyRelativeLayout, whose touch callbacks record the drop position and text size. addTextLogo then
 * passes those values, the text and the font file 1.ttf to EpEditor. Unpaid users past a fixed
 * cutoff time first go through showDialog, which leads either to a reward ad or to OrderActivity.
 * Encoder callbacks are posted as Handler messages that drive one shared ProgressDialog.
 */
package com.bralerix.watemark.activity;

import VideoHandle.EpEditor;
import VideoHandle.EpText;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bralerix.watemark.R;
import com.bralerix.watemark.ad.ADManager;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.listener.MyPlayerOnCompletionListener;
import com.bralerix.watemark.util.DateUtil;
import com.bralerix.watemark.util.FileUtils;
import com.bralerix.watemark.util.PreferenceHelper;
import com.bralerix.watemark.util.VideoManager;
import com.bralerix.watemark.widget.EditDialog;
import com.bralerix.watemark.widget.MyRelativeLayout;

import java.io.File;

public class TextLogoActivity extends BaseActivity implements MyRelativeLayout.MyRelativeTouchCallBack, View.OnClickListener {
    private ProgressDialog dialog;
    private ImageView ivClose;
    private ImageView ivOver;
    private ImageView ivAdd;
    private MyRelativeLayout mlText;
    private EditDialog editDialog;
    private String videoUrl;
    private String inputStr;
    //控件的坐标
    private int X;
    private int Y;
    //文本字体大小
    private int textSize;
    private VideoView videoView;

    private ADManager manager;
    /**
     * Turns encoder callbacks into dialog updates. The handler is built with no Looper while the
     * activity is created, so handleMessage runs on the main thread. Message what 0 carries a
     * percentage as a Float in obj, 1 closes the dialog with a success toast, and 2 closes it with
     * a failure toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // obj is boxed by onProgress as progress * 100, so 0.42 arrives as 42.0 and
                    // setProgress receives 42.
                    float progress = (float) msg.obj;
                    // The style is applied before the first show(), so the dialog opens with a
                    // horizontal bar and not a spinner.
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setProgress((int) progress);
                    dialog.setMessage("生成进度");
                    // Only the first progress message opens the dialog; later ones just move the
                    // bar.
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
        return R.layout.activity_text_logo;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, Color.TRANSPARENT);
        ivClose = findViewById(R.id.iv_close);
        ivOver = findViewById(R.id.iv_over);
        ivAdd = findViewById(R.id.iv_add);
        ivOver.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
        }
        // The dialog cannot be dismissed with Back while an encode is running, so it stays up
        // until message 1 or 2 arrives.
        dialog.setCancelable(false);
        if (editDialog == null) {
            // mlText is assigned further down in initView, but this listener runs only after a
            // confirm tap, and by then the field is set. Each confirm adds a new white view of
            // size 40 at (100, 100), while inputStr keeps only the latest text, and that text is
            // what addTextLogo renders.
            editDialog = new EditDialog(mContext, new EditDialog.DialogListener() {
                @Override
                public void onConfirmClick(String str) {
                    inputStr = str;
                    mlText.addTextView(null, 100, 100, inputStr, Color.parseColor("#FFFFFF"),
                            40, 0);

                }

                @Override
                public void onCancelClick() {

                }
            });
        }
        initPlayer();
        mlText = findViewById(R.id.ml_text);
        mlText.setMyRelativeTouchCallBack(this);
    }

    /**
     * The path extra is used twice: it is played here, and addTextLogo passes it to EpVideo as the
     * input. It must be present for either to work.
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
        // The file name passed here matches the name addTextLogo looks up under getCacheDir() when
        // it builds the font path.
        FileUtils.copyAssetAndWrite(mContext,"1.ttf");
    }

    @Override
    public void touchMoveCallBack(int position) {

    }

    @Override
    public void onTextViewMoving(TextView textView) {
        // getTextSize reports pixels, and the cast drops the fraction, so 40.5 px becomes 40.
        // Every move overwrites it, so the value comes from the last dragged view.
        textSize = (int) textView.getTextSize();
        Log.e("yanwei", "size = " + textSize);
    }

    @Override
    public void onTextViewMovingDone(float toXDelta, float toYDelta) {
        Log.e("yanwei", " x = " + toXDelta + " , y = " + toYDelta);
        // The drop deltas are truncated, so 120.7 becomes 120. X and Y stay 0 until the first drag
        // ends, and that position is used as the EpText origin.
        X = (int) toXDelta;
        Y = (int) toYDelta;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_over:
                // The stored pay flag defaults to false. The cutoff is multiplied by 1000 so it
                // can be compared with the millisecond clock. Before the cutoff, unpaid users
                // render directly; after it, they must pass showDialog.
                Boolean isPay = (Boolean) PreferenceHelper.get(mContext, "water_data", "pay_result", false);
                if (!isPay) {
                    long nowTime = System.currentTimeMillis();
                    long payTime = DateUtil.commonChangeUnixDate("yyyy-MM-dd", "2022-03-24") * 1000L;
                    if (nowTime > payTime) {
                        showDialog();
                    } else {
                        addTextLogo();
                    }

                } else {
                    addTextLogo();
                }

                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_add:
                if (editDialog != null) {
                    editDialog.show();
                }
                break;
        }
    }

    /**
     * The local Dialog shadows the ProgressDialog field, and the click listeners below close this
     * local dialog. The watch path leads to showAd. The VIP path opens OrderActivity and renders
     * nothing.
     */
    private void showDialog() {
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_ad1);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvLook = dialog.findViewById(R.id.tv_look);
        TextView tvOpenVip = dialog.findViewById(R.id.tv_open_vip);
        tvLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showAd();
            }
        });
        tvOpenVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(TextLogoActivity.this, OrderActivity.class));
            }
        });
        dialog.show();
    }

    /**
     * An ad is shown only when ADManager holds a loaded reward video; otherwise nothing is
     * rendered and the user has to tap again.
     */
    private void showAd() {
        manager = ADManager.getInstance();
        if (manager.mttRewardVideoAd != null && manager.mIsLoaded) {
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
                    // Rendering starts when the ad closes. onRewardVerify only logs its arguments,
                    // so the reward result does not decide whether addTextLogo runs. A new load is
                    // requested so that a later tap has an ad ready.
                    manager.loadRewardVideoAd(mContext);
                    addTextLogo();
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
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                                           int errorCode, String errorMsg) {
                    String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                            " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;

                    Log.e("ADManager", "Callback --> " + logString);
                }

                @Override
                public void onSkippedVideo() {
                    Log.e("ADManager", "Callback --> " + "rewardVideoAd has onSkippedVideo");
                }
            });
            manager.mttRewardVideoAd.showRewardVideoAd(this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Clearing the shared reference marks this ad as used, so the next showAd call takes
            // the else branch until mttRewardVideoAd is set again.
            manager.mttRewardVideoAd = null;
        } else {
            Log.e("ADManager", "-----------------------广告加载失败------------------------");
            //加载广告
            manager.loadRewardVideoAd(mContext);
        }
    }

    private void addTextLogo() {
        // Rendering needs confirmed text. Without it, the encoder is not started and the paid or
        // ad step has no result.
        if (TextUtils.isEmpty(inputStr)) {
            Toast.makeText(mContext, "请先添加字幕文字", Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(getCacheDir(), "1.ttf");
        Log.e("yanwei", "filePath:" + file.getAbsolutePath());
        // A millisecond-clock name gives each run a new file under VideoManager.savePath.
        String fileName = System.currentTimeMillis() + ".mp4";
        EpVideo epVideo = new EpVideo(videoUrl);
        // The position, the pixel size from the last drag, the copied font's absolute path and the
        // latest text go into one EpText.
        epVideo.addText(new EpText(X, Y, textSize, EpText.Color.White, file.getAbsolutePath(), inputStr, null));
        // None of the callbacks touch views directly. They post to mHandler, so the dialog and
        // toasts are updated on the main thread.
        EpEditor.exec(epVideo, new EpEditor.OutputOption(VideoManager.savePath + fileName), new OnEditorListener() {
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
                // Progress is treated as a 0–1 fraction and scaled to a percentage: 0.25 becomes
                // 25.0. It is boxed as a Float to match the cast in handleMessage.
                message.obj = progress * 100;
                mHandler.sendMessage(message);
            }
        });
    }
}
